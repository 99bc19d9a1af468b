// Stand-in for Fabric API's AttachmentTarget: data attached to an entity or a level.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;

/** Implemented by Entity and Level; the values live in the map the implementor keeps. */
public interface AttachmentTarget {
    /** The implementor's own mutable map of attached values (never null). */
    Map<AttachmentType<?>, Object> standin$attachments();

    /** The attached value, created with the type's initializer and attached when missing. */
    @SuppressWarnings("unchecked")
    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> map = standin$attachments();
        Object value = map.get(type);
        if (value == null) {
            if (type.initializer() == null) throw new IllegalArgumentException(type + " has no initializer");
            value = type.initializer().get();
            map.put(type, value);
        }
        return (A) value;
    }

    /** Attaches the value (null removes it) and returns the value attached before, or null. */
    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        Map<AttachmentType<?>, Object> map = standin$attachments();
        return (A) (value == null ? map.remove(type) : map.put(type, value));
    }
}
