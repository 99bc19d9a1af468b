// Stand-in for Minecraft's BrewedPotionTrigger.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.alchemy.PotionContents;

public class BrewedPotionTrigger {
    /**
     * An empty body in this stub; Minecraft grants matching criteria.
     */
    public void trigger(ServerPlayer player, PotionContents potion) {
    }
}
