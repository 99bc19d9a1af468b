// Stand-in for Minecraft's HolderSet: a list of holders, named when it is a tag.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public class HolderSet<T> {
    protected final List<Holder<T>> contents;

    HolderSet(List<Holder<T>> contents) {
        this.contents = contents;
    }

    @SafeVarargs
    public static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new HolderSet<>(List.of(holders));
    }

    public boolean contains(Holder<T> holder) {
        // Matches by value identity; the game's direct sets compare the holders themselves.
        return contents.stream().anyMatch(h -> h.value() == holder.value());
    }

    public int size() {
        return contents.size();
    }

    public static final class Named<T> extends HolderSet<T> {
        private final TagKey<T> key;

        Named(TagKey<T> key, List<Holder<T>> contents) {
            super(contents);
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }
    }
}
