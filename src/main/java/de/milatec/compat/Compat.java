/*
 * Static helpers that call the game's drop and swing methods with fixed extra arguments, so shared
 * code passes only the player or mob and the stack.
 */
package de.milatec.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;

/** Wrappers around version-specific game API calls used by shared code. */
public final class Compat {
    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private Compat() {}

    public static void drop(ServerPlayer p, ItemStack stack) {
        // The false flag and Prediction.SERVER_ONLY are passed unchanged to ServerPlayer.drop.
        p.drop(stack, false, Prediction.SERVER_ONLY);
    }

    public static void swingMainHand(Mob mob) {
        // Always swings the main hand with the default swing animation and passes true as the last
        // argument.
        mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
    }
}
