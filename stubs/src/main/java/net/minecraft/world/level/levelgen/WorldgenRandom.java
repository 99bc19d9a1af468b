// Stand-in for Minecraft's WorldgenRandom: the seeded random a chunk's slime check rolls with.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public final class WorldgenRandom {
    private WorldgenRandom() {
    }

    public static RandomSource seedSlimeChunk(int chunkX, int chunkZ, long levelSeed, long salt) {
        return RandomSource.create(levelSeed + (long) chunkX * chunkX * 4987142 + chunkX * 5947611L
                + (long) chunkZ * chunkZ * 4392871L + chunkZ * 389711L ^ salt);
    }
}
