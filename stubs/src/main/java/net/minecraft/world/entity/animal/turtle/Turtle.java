// Stand-in for Minecraft's Turtle.
package net.minecraft.world.entity.animal.turtle;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Turtle extends Animal {
    public Turtle(EntityType<? extends Turtle> type, Level level) {
        super(type, level);
    }
    {
        moveControl = new TurtleMoveControl(this);
    }

    /** Moves like any mob, but first brakes to a crawl on land. */
    static class TurtleMoveControl extends MoveControl<Turtle> {
        TurtleMoveControl(Turtle turtle) {
            super(turtle);
        }

        private void updateSpeed() {
            // Only caps land speed at 0.3; Minecraft halves land speed and also adjusts swimming.
            if (!mob.isInWater()) speedModifier = Math.min(speedModifier, 0.3);
        }

        @Override
        public void tick() {
            updateSpeed();
            super.tick();
        }
    }
}
