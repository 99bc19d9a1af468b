/*
 * Runs after the vanilla renderer has filled a living entity's render state and adds two pet
 * values to it. The first is the tint, looked up by entity id in SkinTints. The second is a flip
 * angle from SlimeFlip, added only to states that can carry one. LivingEntityRendererTintMixin
 * later reads the tint back from the same state object.
 */
package de.milatec.client.mixin;

import de.milatec.client.SkinTints;
import de.milatec.client.SlimeFlip;
import de.milatec.client.SlimeFlipState;
import de.milatec.client.TintState;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Copies the pet's tint and flip angle into its render state. */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererStateMixin {
    /**
     * TAIL runs after vanilla has written its fields, so these values are added on top and are not
     * overwritten by the extraction.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void milatec$petState(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
        ((TintState) state).milatec$setTint(SkinTints.get(entity.getId()));
        // The TintState cast above is unconditional, so every LivingEntityRenderState must
        // implement it; the flip is set only when the state also implements SlimeFlipState.
        if (state instanceof SlimeFlipState flip) flip.milatec$setFlip(SlimeFlip.angle(entity, partialTick));
    }
}
