/*
 * Starts a server on a fresh or given world directory, places an operator player on it with a
 * client attached, and collects every chat message and command reply in one list that tests read.
 * The static block runs once per JVM: it creates a temporary game directory, points the loader at
 * it and loads the mod before any server exists. Commands go through runAs, tick advances server
 * and client together, and close disconnects the client before stopping the server.
 */
package de.milatec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import standin.Launcher;
import standin.ModLoader;

/** The stand-in game as the launcher starts it: the mod loaded, a server, one operator player with its client connected. */
public class TestGame implements AutoCloseable {
    public static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("milatec-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FabricLoader.setGameDir(GAME_DIR);
        ModLoader.load();
    }

    public final MinecraftServer server;
    public final ServerPlayer player;
    final List<String> messages = new ArrayList<>();

    public TestGame() {
        this(newWorld());
    }

    TestGame(Path world) {
        server = new MinecraftServer(world, 42L);
        // The sink is set before start so no message sent during startup or joining is lost.
        server.setMessageSink((p, m) -> messages.add(m.getString()));
        server.start();
        player = join("Player", 4);
        Minecraft.getInstance().join(player);
    }

    static Path newWorld() {
        try {
            // Each world lives under GAME_DIR; passing the same path to a second TestGame reopens
            // the saved world.
            return Files.createTempDirectory(GAME_DIR, "world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    ServerPlayer join(String name, int permissionLevel) {
        return server.getPlayerList().placeNewPlayer(new GameProfile(Launcher.offlineId(name), name), permissionLevel);
    }

    /** Runs a typed command line as the player; returns what the player was told. */
    public String run(String line) {
        return runAs(player, line);
    }

    String runAs(ServerPlayer who, String line) {
        // Clearing first makes the returned text only this command's output; it also drops earlier
        // messages from the sink.
        messages.clear();
        // A null player runs the command from a source with no entity and permission level 4.
        CommandSourceStack src = who == null ? new CommandSourceStack(server, null, new net.minecraft.server.permissions.PermissionSet(4), m -> messages.add(m.getString()))
                : new CommandSourceStack(server, who, who.permissions(), m -> messages.add(m.getString()));
        server.runCommand(src, line);
        return String.join("\n", messages);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Each tick runs the server before the client.
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    @Override
    public void close() {
        Minecraft.getInstance().disconnect();
        server.stop();
    }
}
