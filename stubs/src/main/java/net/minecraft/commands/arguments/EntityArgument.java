// Stand-in for Minecraft's EntityArgument: a player named by name (or @s / @p for the source).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYERS =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));

    public record Selector(String name) {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            reader.setCursor(start);
            throw NO_PLAYERS.create();
        }
        return new Selector(reader.getString().substring(start, reader.getCursor()));
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String sel = ctx.getArgument(name, Selector.class).name();
        CommandSourceStack src = ctx.getSource();
        // @p is the source's own player here, so it fails from the console; the game picks the
        // player nearest the source's position.
        ServerPlayer p = sel.equals("@s") || sel.equals("@p") ? src.getPlayer()
                : src.getServer().getPlayerList().getPlayerByName(sel);
        if (p == null) throw NO_PLAYERS.create();
        return p;
    }
}
