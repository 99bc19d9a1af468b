// Stand-in for Brigadier's Message.
package com.mojang.brigadier;

/** A text shown to the user, such as an error message. */
public interface Message {
    String getString();
}
