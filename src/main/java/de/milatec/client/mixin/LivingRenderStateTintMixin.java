/*
 * Gives every living-entity render state its own ARGB tint value, which other code reads and
 * writes by casting the state to TintState.
 */
package de.milatec.client.mixin;

import de.milatec.client.TintState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Adds a tint color slot to every LivingEntityRenderState. */
@Mixin(LivingEntityRenderState.class)
public class LivingRenderStateTintMixin implements TintState {
    /**
     * Starts as opaque white, with all four ARGB channels at 0xFF, until milatec$setTint stores
     * another color.
     */
    @Unique private int milatec$tintColor = 0xFFFFFFFF;

    @Override public int milatec$tint() { return milatec$tintColor; }
    /**
     * Stores the packed color as given, with no clamping or validation.
     */
    @Override public void milatec$setTint(int argb) { this.milatec$tintColor = argb; }
}
