// Stand-in for Minecraft's LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Ignores both turn limits and turns at once; Minecraft eases the head toward the target each
     * tick.
     */
    public void setLookAt(Entity e, float yMax, float xMax) {
        setLookAt(e.getX(), e.getEyeY(), e.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        mob.setYRot((float) Math.toDegrees(Math.atan2(z - mob.getZ(), x - mob.getX())) - 90);
    }
}
