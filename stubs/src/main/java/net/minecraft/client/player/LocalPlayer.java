// Stand-in for Minecraft's LocalPlayer: the client's player; in one process it mirrors the connected server player.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * Inventory and game mode are read through to the server player the client is connected as (the current
 * one, so a respawn counts); the experience level is copied at every client tick.
 */
public class LocalPlayer extends Player {
    public LocalPlayer(ServerPlayer source) {
        super(source.level(), source.getGameProfile());
        sync();
    }

    private static ServerPlayer source() {
        return standin.Net.clientPlayer();
    }

    /** Copies what the client is told every tick: position and experience. */
    public void sync() {
        ServerPlayer s = source();
        if (s == null) return;
        setPos(s.getX(), s.getY(), s.getZ());
        experienceLevel = s.experienceLevel;
        experienceProgress = s.experienceProgress;
        totalExperience = s.totalExperience;
    }

    @Override
    public Inventory getInventory() {
        ServerPlayer s = source();
        return s != null ? s.getInventory() : super.getInventory();
    }

    @Override
    public boolean isCreative() {
        ServerPlayer s = source();
        return s != null && s.isCreative();
    }
}
