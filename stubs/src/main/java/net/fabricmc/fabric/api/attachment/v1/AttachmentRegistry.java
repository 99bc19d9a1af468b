// Stand-in for Fabric API's AttachmentRegistry.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    /** Host side: the type registered under the id, or null. */
    public static synchronized AttachmentType<?> get(Identifier id) {
        return TYPES.get(id);
    }

    /** Host side: every registered type, in registration order. */
    public static synchronized Collection<AttachmentType<?>> all() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(TYPES.values()));
    }

    private static synchronized <A> AttachmentType<A> register(AttachmentType<A> type) {
        if (TYPES.containsKey(type.identifier())) throw new IllegalArgumentException("Attachment type " + type.identifier() + " is already registered");
        TYPES.put(type.identifier(), type);
        return type;
    }

    public static final class Builder<A> {
        private Codec<A> codec;
        private Supplier<A> initializer;
        private boolean copyOnDeath;

        private Builder() {
        }

        /** The value is saved with the codec (see standin.Attachments). */
        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            return register(new AttachmentType<>(id, codec, initializer, copyOnDeath));
        }
    }
}
