// Stand-in for Minecraft's FishingRodHookedTrigger.
package net.minecraft.advancements.triggers;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

public class FishingRodHookedTrigger {
    /**
     * An empty body in this stub, unlike Minecraft, which grants the player's matching criteria.
     */
    public void trigger(ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> items) {
    }
}
