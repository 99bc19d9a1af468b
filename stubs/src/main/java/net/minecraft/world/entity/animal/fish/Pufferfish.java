// Stand-in for Minecraft's Pufferfish.
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pufferfish extends Mob {
    public Pufferfish(EntityType<? extends Pufferfish> type, Level level) {
        super(type, level);
    }
    private int puffState;

    public void setPuffState(int state) {
        // Only stores the number; Minecraft also resizes the fish.
        puffState = state;
    }
}
