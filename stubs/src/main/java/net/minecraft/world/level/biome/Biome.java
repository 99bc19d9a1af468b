// Stand-in for Minecraft's Biome: each registered biome is its own value.
package net.minecraft.world.level.biome;

public final class Biome {
}
