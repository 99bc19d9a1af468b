// Stand-in for Brigadier's Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions offered for the word being typed. */
public class Suggestions {
    private final List<String> list;

    Suggestions(List<String> list) {
        this.list = list;
    }
}
