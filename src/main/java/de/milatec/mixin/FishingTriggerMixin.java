/*
 * At the start of the fishing-rod-hooked trigger, sums the pufferfish across all caught stacks and
 * adds that total to the player's FISHED_PUFFERFISH counter in one call.
 */
package de.milatec.mixin;

import de.milatec.pet.PetUnlocks;

import java.util.Collection;

import net.minecraft.advancements.triggers.FishingRodHookedTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Counts pufferfish caught by fishing. */
@Mixin(FishingRodHookedTrigger.class)
public class FishingTriggerMixin {
    @Inject(method = "trigger", at = @At("HEAD"))
    private void milatec$fished(ServerPlayer player, ItemStack rod, FishingHook hook,
                               Collection<ItemStack> items, CallbackInfo ci) {
        int n = 0;
        // Counts items, not stacks: one stack of 1 and one stack of 2 pufferfish give n = 3.
        for (ItemStack s : items) if (s.is(Items.PUFFERFISH)) n += s.getCount();
        // A catch with no pufferfish records nothing, so the counter is never called with zero.
        if (n > 0) PetUnlocks.count(player, PetUnlocks.FISHED_PUFFERFISH, n);
    }
}
