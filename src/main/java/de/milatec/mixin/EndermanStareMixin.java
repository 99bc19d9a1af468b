/*
 * Cancels the enderman's stare check at its start for a player whose pet is the ENDERMAN type, so
 * the game's own check never runs for them. Every other player gets the unchanged result.
 */
package de.milatec.mixin;

import de.milatec.pet.PetBuffs;
import de.milatec.pet.PetType;

import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Endermen ignore the stare of a player who has the ENDERMAN pet. */
@Mixin(Enderman.class)
public class EndermanStareMixin {
    @Inject(method = "isBeingStaredBy", at = @At("HEAD"), cancellable = true)
    private void milatec$ignoreStare(Player player, CallbackInfoReturnable<Boolean> cir) {
        // Returning false here means the stare is never detected for this player.
        if (PetBuffs.is(player, PetType.ENDERMAN)) cir.setReturnValue(false);
    }
}
