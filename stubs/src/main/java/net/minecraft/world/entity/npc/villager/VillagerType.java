// Stand-in for Minecraft's VillagerType.
package net.minecraft.world.entity.npc.villager;

public record VillagerType(String name) {
}
