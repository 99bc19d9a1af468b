/*
 * Gives each slime render state a flip angle in degrees, reached through SlimeFlipState; the
 * renderer rotation hook in LivingEntityRendererFlipMixin skips rotating while this angle is 0.
 */
package de.milatec.client.mixin;

import de.milatec.client.SlimeFlipState;

import net.minecraft.client.renderer.entity.state.SlimeRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Adds a flip degree slot to SlimeRenderState. */
@Mixin(SlimeRenderState.class)
public class SlimeRenderStateMixin implements SlimeFlipState {
    /**
     * Java's default of 0 means a slime state that was never set renders without a flip.
     */
    @Unique private float milatec$flipDegrees;
    @Override public float milatec$flip() { return milatec$flipDegrees; }
    @Override public void milatec$setFlip(float degrees) { this.milatec$flipDegrees = degrees; }
}
