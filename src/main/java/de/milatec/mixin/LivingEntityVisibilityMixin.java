/*
 * After getVisibilityPercent has computed its value, scales it down for a living entity that wears
 * the OCELOT pet, by 1 minus Perks.halfPercent at that pet's level. Every other entity keeps the
 * original result.
 */
package de.milatec.mixin;

import de.milatec.pet.Perks;
import de.milatec.pet.PetBuffs;
import de.milatec.pet.PetType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sneaky Hunter: an Ocelot wearer's visibility is reduced by the perk's percentage,
 *  so mobs lose sight of them sooner. */
@Mixin(LivingEntity.class)
public class LivingEntityVisibilityMixin {
    @Inject(method = "getVisibilityPercent", at = @At("RETURN"), cancellable = true)
    private void milatec$sneakyHunter(ServerLevel level, Entity targetingEntity,
                                     CallbackInfoReturnable<Double> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // For example, an original visibility of 0.8 with a fraction of 0.25 becomes 0.8 × 0.75 =
        // 0.6.
        if (PetBuffs.is(self, PetType.OCELOT))
            cir.setReturnValue(cir.getReturnValue() * (1.0 - Perks.halfPercent(PetBuffs.level(self))));
    }
}
