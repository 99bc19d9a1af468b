/*
 * Runs at the start of the brewed-potion advancement trigger and reports one PetGates event keyed
 * by BREW plus the potion's registry path.
 */
package de.milatec.mixin;

import de.milatec.pet.PetGates;

import net.minecraft.advancements.triggers.BrewedPotionTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.alchemy.PotionContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports every brewed potion by its id.
 *  Long/strong variants share the base potion's key. */
@Mixin(BrewedPotionTrigger.class)
public class BrewedPotionTriggerMixin {
    @Inject(method = "trigger", at = @At("HEAD"))
    private void milatec$brew(ServerPlayer player, PotionContents potion, CallbackInfo ci) {
        // If the contents hold no potion, or its holder has no registry key, the Optional is empty
        // and nothing is reported.
        potion.potion().flatMap(h -> h.unwrapKey()).ifPresent(k -> {
            // Only a leading long_ or strong_ is removed, so "strong_healing" becomes "healing"
            // and "healing" is unchanged.
            String id = k.identifier().getPath().replaceFirst("^(long|strong)_", "");
            PetGates.event(player, PetGates.BREW + id, 1);
        });
    }
}
