// Stand-in for Minecraft's PlayerList: joining, leaving and respawning players, with their saved data.
package net.minecraft.server.players;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.ServerStatsCounter;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    private Path file(UUID id) {
        // Saved as a .json file here, whereas Minecraft keeps each player's data as
        // playerdata/<uuid>.dat.
        return server.getWorldPath().resolve("playerdata").resolve(id + ".json");
    }

    /** A player logs in: placed at the world spawn with its saved data, then JOIN fires. */
    public ServerPlayer placeNewPlayer(GameProfile profile, int permissionLevel) {
        ServerLevel level = server.overworld();
        ServerPlayer p = new ServerPlayer(server, level, profile, new PermissionSet(permissionLevel),
                new ServerStatsCounter(), new PlayerAdvancements());
        p.setPos(0.5, ServerLevel.GROUND_Y, 0.5);
        server.load(p, file(p.getUUID()));
        players.add(p);
        level.addFreshEntity(p);
        ServerPlayer client = standin.Net.clientPlayer();
        if (client == null || client.getUUID().equals(p.getUUID())) standin.Net.setClientPlayer(p);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.connection, payload -> ServerPlayNetworking.send(p, payload), server);
        return p;
    }

    /** A player logs out: DISCONNECT fires, then its data is saved and it leaves the level. */
    public void remove(ServerPlayer p) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.connection, server);
        server.save(p, file(p.getUUID()));
        players.remove(p);
        p.level().removeEntity(p);
        if (standin.Net.clientPlayer() == p) standin.Net.setClientPlayer(null);
    }

    /** Respawn after death (or the return from the End): a new player object that keeps what carries over. */
    public ServerPlayer respawn(ServerPlayer old, boolean alive) {
        ServerLevel level = server.overworld();
        ServerPlayer p = new ServerPlayer(server, level, old.getGameProfile(), old.permissions(), old.getStats(), old.getAdvancements());
        p.setGameMode(old.gameMode());
        standin.Attachments.copyOnRespawn(old, p, !alive);
        // Always the overworld at a fixed point here, whereas Minecraft uses the player's set
        // respawn position and its dimension.
        p.setPos(0.5, ServerLevel.GROUND_Y, 0.5);
        old.level().removeEntity(old);
        players.set(players.indexOf(old), p);
        level.addFreshEntity(p);
        if (standin.Net.clientPlayer() == old) standin.Net.setClientPlayer(p);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, p, alive);
        return p;
    }
}
