package de.milatec.client.mixin;

import de.milatec.client.TintState;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Multiplies the model's colour by the state's tint. An opaque white tint leaves it unchanged. */
@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererTintMixin {
    @Inject(method = "getModelTint", at = @At("RETURN"), cancellable = true)
    private void milatec$tint(LivingEntityRenderState state, CallbackInfoReturnable<Integer> cir) {
        int tint = ((TintState) state).milatec$tint();
        if (tint == 0xFFFFFFFF) return;
        int color = cir.getReturnValue(), out = 0;
        // Each ARGB channel is multiplied on its own, as fractions of 255.
        for (int shift = 0; shift < 32; shift += 8)
            out |= ((color >>> shift & 0xFF) * (tint >>> shift & 0xFF) / 255) << shift;
        cir.setReturnValue(out);
    }
}
