// Stand-in for Minecraft's integrated server: levels, players, commands, the tick, start/stop and saving.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;

public class MinecraftServer {
    private final Path worldDir;
    private final long seed;
    private final RegistryAccess registryAccess = RegistryAccess.createWorld();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Thread serverThread;
    private int tickCount;
    private BiConsumer<ServerPlayer, Component> messageSink =
            (p, m) -> System.out.println(m.getString());

    public MinecraftServer(Path worldDir, long seed) {
        this.worldDir = worldDir;
        this.seed = seed;
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /** Where every message to a player goes (the launcher prints it). */
    public void setMessageSink(BiConsumer<ServerPlayer, Component> sink) {
        messageSink = sink;
    }

    public void sendToPlayer(ServerPlayer player, Component message, boolean overlay) {
        // The overlay flag is ignored and nothing reaches a client; Minecraft sends a system chat
        // packet, shown above the hotbar when overlay is true.
        messageSink.accept(player, message);
    }

    // thread

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else synchronized (tasks) {
            tasks.add(task);
        }
    }

    private void runAllTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) {
                r = tasks.poll();
            }
            if (r == null) return;
            r.run();
        }
    }

    // life cycle

    /** Creates the levels, loads the saved level data, registers the commands and fires SERVER_STARTING. */
    public void start() {
        serverThread = Thread.currentThread();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, seed));
        levels.put(Level.END, new ServerLevel(this, Level.END, seed));
        levels.get(Level.NETHER).setBiome(Biomes.NETHER_WASTES);
        levels.get(Level.END).setBiome(Biomes.THE_END);
        for (ServerLevel l : levels.values()) load(l, levelFile(l));
        long time = readTime();
        for (ServerLevel l : levels.values()) l.setGameTime(time);
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(),
                Commands.CommandSelection.INTEGRATED);
        // This fires after the levels exist, and no SERVER_STARTED follows; in Fabric,
        // SERVER_STARTING comes before any level is loaded, and SERVER_STARTED comes once start-up
        // is done.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
    }

    /** One tick: queued tasks, every level, then END_SERVER_TICK. */
    public void tickServer() {
        serverThread = Thread.currentThread();
        runAllTasks();
        tickCount++;
        for (ServerLevel l : levels.values()) l.tick();
        // Only END_SERVER_TICK fires here; Fabric also fires START_SERVER_TICK before the levels
        // tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Fires SERVER_STOPPING, disconnects (and so saves) the players, then saves the levels. */
    public void stop() {
        runAllTasks();
        // No SERVER_STOPPED is fired after the saving below, unlike Fabric on a real server.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) playerList.remove(p);
        for (ServerLevel l : levels.values()) save(l, levelFile(l));
        try {
            // The game time goes to a plain text file here; Minecraft keeps it in level.dat with
            // the rest of the world data.
            Files.writeString(worldDir.resolve("time.txt"), Long.toString(overworld().getGameTime()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The game time saved at the last stop, so the world's clock goes on where it stopped. */
    private long readTime() {
        try {
            Path f = worldDir.resolve("time.txt");
            return Files.exists(f) ? Long.parseLong(Files.readString(f).trim()) : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path levelFile(ServerLevel l) {
        return worldDir.resolve("levels").resolve(l.dimension().identifier().getPath() + ".json");
    }

    // commands

    /** Runs a command line as the source; a syntax error goes to the source as a failure. */
    public int runCommand(CommandSourceStack source, String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        try {
            return commands.getDispatcher().execute(cmd, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    // saving attachments with their codecs

    public void save(AttachmentTarget target, Path file) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, standin.Attachments.save(target).toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void load(AttachmentTarget target, Path file) {
        if (!Files.exists(file)) return;
        try {
            JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            standin.Attachments.load(target, saved);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
