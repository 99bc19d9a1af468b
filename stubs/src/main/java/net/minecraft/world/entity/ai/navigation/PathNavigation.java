// Stand-in for Minecraft's PathNavigation: walks straight toward the wanted point or entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private final NodeEvaluator nodeEvaluator = new NodeEvaluator();
    private Vec3 goal;
    private Entity goalEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Both overloads always return true and plan no path; Minecraft returns false when no path can
     * be made.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        goalEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity e, double speed) {
        goalEntity = e;
        goal = null;
        this.speed = speed;
        return true;
    }

    public void stop() {
        goal = null;
        goalEntity = null;
    }

    public boolean isDone() {
        return goal == null && goalEntity == null;
    }

    public NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }

    /** One tick of movement: a step of the mob's speed toward the goal, on the ground where there is one. */
    public void tick() {
        Vec3 to = goalEntity != null ? goalEntity.position() : goal;
        if (to == null) return;
        Vec3 d = to.subtract(mob.position());
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speed * 2;
        if (d.length() <= Math.max(step, 0.5)) {
            mob.setPos(to);
            if (goalEntity == null) stop();
            return;
        }
        Vec3 next = mob.position().add(d.normalize().scale(step));
        mob.setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90);
        mob.setPos(next);
    }
}
