// Stand-in for Minecraft's NeutralMob: anger at one target.
package net.minecraft.world.entity;

public interface NeutralMob {
    EntityReference<LivingEntity> getPersistentAngerTarget();

    void setPersistentAngerTarget(EntityReference<LivingEntity> target);

    default void stopBeingAngry() {
        setPersistentAngerTarget(null);
        if (this instanceof Mob m) m.setTarget(null);
    }
}
