/*
 * Mixin interface that lets code cast a Mob to reach its target goal selector and call its ambient
 * sound method.
 */
package de.milatec.mixin;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Mob.class)
public interface MobAccess {
    @Accessor("targetSelector")
    GoalSelector milatec$targetSelector();

    /**
     * May return null for mobs that have no ambient sound.
     */
    @Invoker("getAmbientSound")
    SoundEvent milatec$ambientSound();
}
