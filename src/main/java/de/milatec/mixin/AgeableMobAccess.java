package de.milatec.mixin;

import net.minecraft.world.entity.AgeableMob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes AgeableMob.setAgeLocked so a mob can be kept at its current age. */
@Mixin(AgeableMob.class)
public interface AgeableMobAccess {
    /**
     * Passing true keeps the mob at its current age.
     */
    @Invoker("setAgeLocked")
    void milatec$setAgeLocked(boolean locked);
}
