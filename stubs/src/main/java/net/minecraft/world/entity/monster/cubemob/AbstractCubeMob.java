// Stand-in for Minecraft's AbstractCubeMob: size and a hopping move control.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public abstract class AbstractCubeMob extends Mob implements Enemy {
    private int size = 1;

    protected AbstractCubeMob(EntityType<? extends AbstractCubeMob> type, Level level) {
        super(type, level);
        moveControl = new CubeMobMoveControl(this);
    }

    public int getSize() {
        return size;
    }

    /**
     * Only stores the size here; Minecraft also rescales max health, speed and attack damage.
     */
    public void setSize(int size, boolean resetHealth) {
        this.size = size;
        if (resetHealth) setHealth(getMaxHealth());
    }

    /** Hops in the facing direction at the wanted speed. */
    static class CubeMobMoveControl extends MoveControl<AbstractCubeMob> {
        private float yRot;
        private boolean jump;

        CubeMobMoveControl(AbstractCubeMob mob) {
            super(mob);
        }

        private void setDirection(float yRot, boolean jump) {
            this.yRot = yRot;
            this.jump = jump;
        }

        private void setWantedMovement(double speed) {
            speedModifier = speed;
            hasWanted = true;
        }

        /**
         * Slides the position each tick here; Minecraft's cube mobs move by timed jumps.
         */
        @Override
        public void tick() {
            mob.setYRot(yRot);
            if (!hasWanted || !jump) return;
            double r = Math.toRadians(yRot + 90);
            mob.setPos(mob.getX() + Math.cos(r) * 0.2 * speedModifier, mob.getY(), mob.getZ() + Math.sin(r) * 0.2 * speedModifier);
        }
    }
}
