// Stand-in for Minecraft's Font: every character is 6 GUI pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int n = text.codePointCount(0, text.length());
        return chars >= n ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps the text into lines of at most the width, at spaces where it can, and at line breaks. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (width(next) <= maxWidth) {
                    line.setLength(0);
                    line.append(next);
                    continue;
                }
                if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line.toString()));
                line.setLength(0);
                String rest = word;
                while (width(rest) > maxWidth && maxWidth >= CHAR_WIDTH) {
                    String part = plainSubstrByWidth(rest, maxWidth);
                    lines.add(FormattedCharSequence.forward(part));
                    rest = rest.substring(part.length());
                }
                line.append(rest);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
