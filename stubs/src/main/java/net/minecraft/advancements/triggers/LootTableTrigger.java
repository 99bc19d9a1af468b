// Stand-in for Minecraft's LootTableTrigger.
package net.minecraft.advancements.triggers;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootTable;

public class LootTableTrigger {
    /**
     * An empty body in this stub; Minecraft grants matching criteria.
     */
    public void trigger(ServerPlayer player, ResourceKey<LootTable> table) {
    }
}
