/*
 * Both save checks begin by asking PetManager.isPet. For a pet they return false at once and skip
 * the game's own logic; other entities fall through to the normal behavior.
 */
package de.milatec.mixin;

import de.milatec.pet.PetManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Pets are managed by us, not the world: they are never saved, neither on their own
 *  nor as passengers. */
@Mixin(Entity.class)
public class EntitySaveMixin {
    @Inject(method = "shouldBeSaved", at = @At("HEAD"), cancellable = true)
    private void milatec$petsNotSaved(CallbackInfoReturnable<Boolean> cir) {
        // Returning false here keeps the pet out of the saved data, so it is not restored when its
        // chunk or world loads again.
        if (PetManager.isPet((Entity) (Object) this)) cir.setReturnValue(false);
    }

    @Inject(method = "saveAsPassenger", at = @At("HEAD"), cancellable = true)
    private void milatec$petsNotSavedAsPassenger(ValueOutput output, CallbackInfoReturnable<Boolean> cir) {
        // Also covers a pet riding another entity, which is otherwise saved through its vehicle.
        if (PetManager.isPet((Entity) (Object) this)) cir.setReturnValue(false);
    }
}
