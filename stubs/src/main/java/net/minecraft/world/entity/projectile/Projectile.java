// Stand-in for Minecraft's Projectile: flies along its motion and hits the first living entity in its way.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isRemoved()) return;
        // Flight and the hit test live in this base class here; Minecraft leaves them to
        // subclasses.
        setPos(position().add(getDeltaMovement()));
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.3), e -> e != owner && e.isAlive())) {
            onHitEntity(new EntityHitResult(e));
            discard();
            return;
        }
        if (tickCount > 200 || level.getBlockState(blockPosition()).isSolid()) discard();
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always false here; Minecraft lets fireballs be struck back.
        return false;
    }
}
