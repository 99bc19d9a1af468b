/*
 * Hooks the start of the trade advancement trigger, which receives the trading player, the
 * villager and the offered stack. A trade with a pet villager gives half a training gift and
 * passes the offer to PetManager. Every other trade raises a TRADE gate event, and a second
 * TRADE_MASTER event when the villager is at profession level 5 or higher.
 */
package de.milatec.mixin;

import de.milatec.pet.PetGates;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetTraining;

import net.minecraft.advancements.triggers.TradeTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** a trade with a pet villager trains the pet; any other villager trade counts as an unlock event */
@Mixin(TradeTrigger.class)
public class TradeTriggerMixin {
    @Inject(method = "trigger", at = @At("HEAD"))
    private void milatec$trade(ServerPlayer player, AbstractVillager villager, ItemStack offer, CallbackInfo ci) {
        if (PetManager.isPet(villager)) {
            PetTraining.onGift(player, 0.5f);
            PetManager.onVillagerPetTrade(player, offer);
        } else {
            PetGates.event(player, PetGates.TRADE, 1);
            // Villager mit maximalem Berufslevel
            if (villager instanceof Villager v && v.getVillagerData().level() >= 5) {
                PetGates.event(player, PetGates.TRADE_MASTER, 1);
            }
        }
    }
}
