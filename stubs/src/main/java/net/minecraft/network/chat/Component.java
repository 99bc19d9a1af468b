// Stand-in for Minecraft's Component: a chat text made of literal or translated parts.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** A text looked up by key in the language file when shown; {@code %s} / {@code %1$s} take the args. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text (en_us), with every appended part. */
    @Override
    String getString();

    /** A mutable copy with the same content, style and appended parts. */
    MutableComponent copy();

    /** The text as one line ready to draw. */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString());
    }
}
