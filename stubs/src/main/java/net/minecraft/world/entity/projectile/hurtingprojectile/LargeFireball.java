// Stand-in for Minecraft's LargeFireball (a ghast's fireball): an explosion hit.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends AbstractHurtingProjectile {
    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity owner, Vec3 direction) {
        super(EntityTypes.FIREBALL, level, owner, direction);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Only the 6 damage here; Minecraft's large fireball also explodes on impact.
        if (level() instanceof ServerLevel level)
            hit.getEntity().hurtServer(level, damageSources().fireball(this, getOwner()), 6.0f);
    }
}
