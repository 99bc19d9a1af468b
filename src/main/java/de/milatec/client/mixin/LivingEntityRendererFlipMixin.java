package de.milatec.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.milatec.client.SlimeFlipState;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Rotates a render state that carries a non-zero flip angle around the body's
 *  vertical middle after the model is oriented. Everything else renders as before. */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererFlipMixin {
    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void milatec$salto(LivingEntityRenderState state, PoseStack poseStack, float bodyRot, float entityScale,
                              CallbackInfo ci) {
        // A zero angle leaves the pose stack untouched, so slimes that never set a flip render
        // exactly as before.
        if (!(state instanceof SlimeFlipState flip) || flip.milatec$flip() == 0f) return;
        // The half height is divided by entityScale to put it in the stack's current units. For
        // example, height 2.0 at scale 2 gives 0.5.
        float mid = state.boundingBoxHeight / 2f / entityScale;
        // Moving the pivot up before rotating and back down after makes the flip turn around
        // mid-body rather than the feet.
        poseStack.translate(0f, mid, 0f);
        poseStack.rotateDegrees(Axis.XP, flip.milatec$flip());
        poseStack.translate(0f, -mid, 0f);
    }
}
