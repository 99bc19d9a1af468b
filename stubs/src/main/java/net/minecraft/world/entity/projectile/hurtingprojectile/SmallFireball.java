// Stand-in for Minecraft's SmallFireball: 5 fire damage and burning on an entity hit.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends AbstractHurtingProjectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 direction) {
        super(EntityTypes.SMALL_FIREBALL, level, owner, direction);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!(level() instanceof ServerLevel level)) return;
        var target = hit.getEntity();
        // The burning stays even if the hurt fails; Minecraft restores the earlier fire time in
        // that case.
        target.igniteForSeconds(5);
        target.hurtServer(level, damageSources().fireball(this, getOwner()), 5.0f);
    }
}
