// Stand-in for Fabric API's AttachmentType: the id and rules of one kind of attached data.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class AttachmentType<A> {
    private final Identifier identifier;
    private final Codec<A> codec;
    private final Supplier<A> initializer;
    private final boolean copyOnDeath;

    AttachmentType(Identifier identifier, Codec<A> codec, Supplier<A> initializer, boolean copyOnDeath) {
        this.identifier = identifier;
        this.codec = codec;
        this.initializer = initializer;
        this.copyOnDeath = copyOnDeath;
    }

    public Identifier identifier() {
        return identifier;
    }

    /** The codec the value is saved with, or null if it is not saved. */
    public Codec<A> persistenceCodec() {
        return codec;
    }

    public boolean isPersistent() {
        return codec != null;
    }

    /** Creates the value for getAttachedOrCreate, or null if there is none. */
    public Supplier<A> initializer() {
        return initializer;
    }

    /** Whether a player's value moves to the new player object when the player dies and respawns. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    @Override
    public String toString() {
        return "AttachmentType[" + identifier + "]";
    }
}
