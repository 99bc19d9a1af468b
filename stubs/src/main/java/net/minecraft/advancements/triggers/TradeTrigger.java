// Stand-in for Minecraft's TradeTrigger.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.ItemStack;

public class TradeTrigger {
    /**
     * An empty body in this stub; Minecraft grants the player's matching criteria.
     */
    public void trigger(ServerPlayer player, AbstractVillager villager, ItemStack result) {
    }
}
