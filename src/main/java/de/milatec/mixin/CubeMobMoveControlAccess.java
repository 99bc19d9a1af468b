/*
 * Invoker interface: cast a cube mob's move control to it to call that control's private
 * setWantedMovement and setDirection methods.
 */
package de.milatec.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Reach the private steering methods of AbstractCubeMob$CubeMobMoveControl. */
@Mixin(targets = "net.minecraft.world.entity.monster.cubemob.AbstractCubeMob$CubeMobMoveControl")
public interface CubeMobMoveControlAccess {
    @Invoker("setWantedMovement")
    void milatec$setWantedMovement(double speed);

    @Invoker("setDirection")
    void milatec$setDirection(float yRot, boolean jump);
}
