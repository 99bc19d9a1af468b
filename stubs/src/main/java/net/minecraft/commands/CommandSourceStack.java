// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(Component.translatable("permissions.requires.player"));
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions, Consumer<Component> output) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * The broadcast flag is ignored here; in the game a broadcast success message also goes to the
     * server's operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(Component.literal("").append(message).withStyle(net.minecraft.ChatFormatting.RED));
    }
}
