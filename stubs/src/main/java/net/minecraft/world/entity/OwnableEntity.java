// Stand-in for Minecraft's OwnableEntity.
package net.minecraft.world.entity;

public interface OwnableEntity {
    EntityReference<LivingEntity> getOwnerReference();

    default LivingEntity getOwner() {
        EntityReference<LivingEntity> ref = getOwnerReference();
        // Returns the held owner; no level lookup.
        return ref == null ? null : ref.getEntity();
    }
}
