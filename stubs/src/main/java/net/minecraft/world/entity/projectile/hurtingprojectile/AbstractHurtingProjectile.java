// Stand-in for Minecraft's AbstractHurtingProjectile: a projectile shot in a direction.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level, LivingEntity owner, Vec3 direction) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY(), owner.getZ());
        // Constant 0.6 per tick here; Minecraft's hurting projectiles speed up along their
        // direction each tick.
        setDeltaMovement(direction.normalize().scale(0.6));
    }
}
