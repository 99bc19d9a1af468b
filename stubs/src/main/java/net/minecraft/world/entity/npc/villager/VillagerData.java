// Stand-in for Minecraft's VillagerData.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/**
 * No clamp of level to at least 1 here, unlike Minecraft.
 */
public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    public VillagerData withProfession(Holder<VillagerProfession> p) {
        return new VillagerData(type, p, level);
    }

    public VillagerData withLevel(int l) {
        return new VillagerData(type, profession, l);
    }
}
