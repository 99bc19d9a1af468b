// Stand-in for Minecraft's FormattedCharSequence: a line of text ready to draw.
package net.minecraft.util;

public final class FormattedCharSequence {
    private final String text;

    private FormattedCharSequence(String text) {
        this.text = text;
    }

    public static FormattedCharSequence forward(String text) {
        return new FormattedCharSequence(text);
    }

    /** Host side: the plain text. */
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
