// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc.villager;

import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(
            BuiltInRegistries.VILLAGER_TYPE.get(net.minecraft.resources.Identifier.withDefaultNamespace("plains")).orElseThrow(),
            BuiltInRegistries.VILLAGER_PROFESSION.get(net.minecraft.resources.Identifier.withDefaultNamespace("none")).orElseThrow(), 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        villagerData = data;
    }

    /**
     * Only forgets the memory here; Minecraft also frees the point in the level.
     */
    public void releasePoi(MemoryModuleType<?> type) {
        getBrain().eraseMemory(type);
    }

    /** Opens the trade screen: the player's open menu lists the offers. */
    public OptionalInt openTradingScreen(Player player, Component title, int level) {
        player.openMerchant(this, title);
        // Always 1 here; Minecraft gives the opened menu's id, or empty.
        return OptionalInt.of(1);
    }
}
