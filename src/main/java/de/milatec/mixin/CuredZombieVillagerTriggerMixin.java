package de.milatec.mixin;

import de.milatec.pet.PetGates;

import net.minecraft.advancements.triggers.CuredZombieVillagerTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports a cured zombie villager. */
@Mixin(CuredZombieVillagerTrigger.class)
public class CuredZombieVillagerTriggerMixin {
    /**
     * Reports the event before the trigger's own logic runs. The zombie and villager arguments are
     * not used.
     */
    @Inject(method = "trigger", at = @At("HEAD"))
    private void milatec$cure(ServerPlayer player, Zombie zombie, Villager villager, CallbackInfo ci) {
        // Each cure adds exactly one to the player's PetGates.CURE progress.
        PetGates.event(player, PetGates.CURE, 1);
    }
}
