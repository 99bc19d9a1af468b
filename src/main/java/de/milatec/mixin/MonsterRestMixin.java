/*
 * Answers false from isPreventingPlayerRest for any monster that PetManager marks as a pet, before
 * the game's own check runs. Other monsters keep their normal result.
 */
package de.milatec.mixin;

import de.milatec.pet.PetManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Monster pets never keep a player from resting. */
@Mixin(Monster.class)
public class MonsterRestMixin {
    @Inject(method = "isPreventingPlayerRest", at = @At("HEAD"), cancellable = true)
    private void milatec$petsLetYouSleep(ServerLevel level, Player player, CallbackInfoReturnable<Boolean> cir) {
        // Returning false means a nearby monster pet never blocks sleeping.
        if (PetManager.isPet((Monster) (Object) this)) cir.setReturnValue(false);
    }
}
