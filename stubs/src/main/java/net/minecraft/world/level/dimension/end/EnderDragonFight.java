// Stand-in for Minecraft's EnderDragonFight.
package net.minecraft.world.level.dimension.end;

public class EnderDragonFight {
    private boolean previouslyKilled;

    public boolean hasPreviouslyKilledDragon() {
        return previouslyKilled;
    }
}
