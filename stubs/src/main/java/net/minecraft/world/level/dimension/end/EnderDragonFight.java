// Stand-in for Minecraft's EnderDragonFight: won once a dragon dies in the End.
package net.minecraft.world.level.dimension.end;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonFight {
    private boolean previouslyKilled;

    public void setDragonKilled(EnderDragon dragon) {
        previouslyKilled = true;
    }

    public boolean hasPreviouslyKilledDragon() {
        return previouslyKilled;
    }
}
