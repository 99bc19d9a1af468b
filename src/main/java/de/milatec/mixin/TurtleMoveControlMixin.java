/*
 * Cancels the turtle move control's updateSpeed at its head whenever the controlled turtle is a
 * pet. For pets the whole method body is skipped, while turtles that are not pets keep the vanilla
 * behaviour.
 */
package de.milatec.mixin;

import de.milatec.pet.PetManager;

import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.animal.turtle.Turtle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the turtle move control's own speed adjustment while the turtle is a pet.
 */
@Mixin(targets = "net.minecraft.world.entity.animal.turtle.Turtle$TurtleMoveControl")
public abstract class TurtleMoveControlMixin extends MoveControl<Turtle> {

    /**
     * This constructor exists only so the class compiles against MoveControl's constructor.
     */
    private TurtleMoveControlMixin(Turtle turtle) {
        super(turtle);
    }

    @Inject(method = "updateSpeed", at = @At("HEAD"), cancellable = true)
    private void milatec$noBrakeForPets(CallbackInfo ci) {
        if (PetManager.isPet(this.mob)) ci.cancel();
    }
}
