/*
 * Cancels canAttack at its start when the attacker does not implement Enemy and the target is a
 * pet. Every other pair goes through the game's normal check.
 */
package de.milatec.mixin;

import de.milatec.pet.PetManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Only enemies may attack pets. */
@Mixin(LivingEntity.class)
public class PetTargetMixin {
    @Inject(method = "canAttack", at = @At("HEAD"), cancellable = true)
    private void milatec$onlyEnemiesAttackPets(LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        // For example, a wolf checking a pet gets false, while a zombie checking the same pet gets
        // the game's usual answer.
        if (!((Object) this instanceof Enemy) && PetManager.isPet(target)) {
            cir.setReturnValue(false);
        }
    }
}
