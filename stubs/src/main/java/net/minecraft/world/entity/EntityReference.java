// Stand-in for Minecraft's EntityReference: a reference to an entity by UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public final class EntityReference<T extends Entity> {
    private final UUID uuid;
    private T entity;

    public EntityReference(T entity) {
        this.uuid = entity.getUUID();
        this.entity = entity;
    }

    @SuppressWarnings("unchecked")
    public static <E extends Entity> E getLivingEntity(EntityReference<E> ref, net.minecraft.world.level.Level level) {
        // Ignores the level and returns the held entity; the game resolves the UUID through the
        // level instead.
        return ref == null ? null : ref.getEntity();
    }

    public UUID getUUID() {
        return uuid;
    }

    public T getEntity() {
        return entity == null || entity.isRemoved() && entity.level() == null ? null : entity;
    }

    public boolean matches(Entity e) {
        return e != null && uuid.equals(e.getUUID());
    }
}
