// Stand-in for Minecraft's Commands: the dispatcher and the node builders with a source stack.
package net.minecraft.commands;

import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.server.permissions.PermissionLevel;

public class Commands {
    public static final PermissionLevel LEVEL_GAMEMASTERS = new PermissionLevel(2);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(PermissionLevel level) {
        return source -> level.check(source.permissions());
    }

    /** Which kind of server the commands are built for (passed to CommandRegistrationCallback). */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
