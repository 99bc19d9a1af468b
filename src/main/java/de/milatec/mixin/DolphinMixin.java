package de.milatec.mixin;

import de.milatec.pet.PetManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.dolphin.Dolphin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A pet dolphin may attack any target that can be seen as an enemy.
 *  Only pets are affected. */
@Mixin(Dolphin.class)
public class DolphinMixin {
    @Inject(method = "canAttack", at = @At("HEAD"), cancellable = true)
    private void milatec$petCanAttack(LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        // For pets, this result replaces the dolphin's own check entirely. Non-pet dolphins fall
        // through to vanilla canAttack.
        if (PetManager.isPet((Dolphin) (Object) this))
            cir.setReturnValue(target.canBeSeenAsEnemy());
    }
}
