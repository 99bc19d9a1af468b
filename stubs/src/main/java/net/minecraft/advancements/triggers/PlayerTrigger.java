// Stand-in for Minecraft's PlayerTrigger.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger {
    public void trigger(ServerPlayer player) {
    }
}
