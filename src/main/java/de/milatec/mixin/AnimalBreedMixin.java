/*
 * Runs at the start of the bred-animals advancement trigger. It adds one to a per-player counter
 * keyed by PetUnlocks.BRED plus the first parent's entity type path. When the offspring is a brown
 * panda, it also reports a separate PetGates event.
 */
package de.milatec.mixin;

import de.milatec.pet.PetGates;
import de.milatec.pet.PetUnlocks;

import net.minecraft.advancements.triggers.BredAnimalsTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.panda.Panda;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Counts bred animals per parent type and reports brown panda offspring. */
@Mixin(BredAnimalsTrigger.class)
public class AnimalBreedMixin {
    @Inject(method = "trigger", at = @At("HEAD"))
    private void milatec$countBreeding(ServerPlayer player, Animal parent, Animal partner,
                                      AgeableMob offspring, CallbackInfo ci) {
        // Counting needs both the player and the parent's type, so the hook does nothing when
        // either is null.
        if (player == null || parent == null) return;
        // Only the first parent's type builds the key, so breeding two cows counts once under BRED
        // + "cow"; the partner is ignored.
        PetUnlocks.count(player,
                PetUnlocks.BRED + BuiltInRegistries.ENTITY_TYPE.getKey(parent.getType()).getPath());
        // A brown panda offspring counts as its own event.
        if (offspring instanceof Panda cub && cub.isBrown())
            PetGates.event(player, PetGates.BRED_BROWN_PANDA, 1);
    }
}
