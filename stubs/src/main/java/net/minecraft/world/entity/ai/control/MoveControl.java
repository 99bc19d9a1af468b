// Stand-in for Minecraft's MoveControl: moves the mob toward a wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl<T extends Mob> {
    protected final T mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(T mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public boolean hasWanted() {
        return hasWanted;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    /**
     * Sets the position straight toward the target, with no jumping or collision, unlike
     * Minecraft, which turns the mob and sets its walking speed.
     */
    public void tick() {
        if (!hasWanted) return;
        Vec3 d = new Vec3(wantedX, wantedY, wantedZ).subtract(mob.position());
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * 2;
        if (d.length() <= step) {
            mob.setPos(wantedX, wantedY, wantedZ);
            hasWanted = false;
        } else {
            mob.setPos(mob.position().add(d.normalize().scale(step)));
        }
    }
}
