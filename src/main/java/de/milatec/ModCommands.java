/*
 * Builds the /milatec Brigadier tree in `register`. A bare /milatec opens the menu. `call`,
 * `rename`, `mode` and `dismiss` act on the executing player through `getPlayerOrException`, so
 * they fail when run without a player, such as from the console. The remaining subcommands need
 * gamemaster permission and mostly take a target player argument. Except for `talents`, they
 * report with `sendSuccess(..., true)`, which also reaches other operators. Companion arguments
 * are resolved by `pet`, which turns an unknown id into a command error, and `suggestPets` offers
 * every `PetType` id. The `skins` and `recover` handlers finish with `Network.sendState` so the
 * target's client sees the change.
 */
package de.milatec;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.milatec.compat.Compat;
import de.milatec.net.Network;
import de.milatec.pet.Expeditions;
import de.milatec.pet.Perks;
import de.milatec.pet.PetData;
import de.milatec.pet.PetGates;
import de.milatec.pet.PetManager;
import de.milatec.pet.PetSkins;
import de.milatec.pet.PetTraining;
import de.milatec.pet.PetType;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the /milatec command tree. Player subcommands act on the command's sender. Admin
 * subcommands need gamemaster permission and act on a named player.
 */
public final class ModCommands {
    /**
     * One shared exception type. `pet()` creates a new exception from it each time an id matches
     * no `PetType`, and Brigadier shows that to the sender as a command error.
     */
    private static final SimpleCommandExceptionType UNKNOWN_PET =
            new SimpleCommandExceptionType(Component.translatable("cmd.milatec.unknown_pet"));

    private ModCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("milatec")
                .executes(c -> {
                    // `getPlayerOrException` throws a command error when the source is not a
                    // player. Returning 1 reports one successful execution, as every handler here
                    // does on success.
                    Network.openMenu(c.getSource().getPlayerOrException());
                    return 1;
                })
                .then(Commands.literal("call")
                        .then(Commands.argument("companion", StringArgumentType.word())
                                .suggests(ModCommands::suggestPets)
                                .executes(c -> {
                                    // `pet(c)` runs before `summon`, so an unknown companion id
                                    // aborts the command before `PetManager` is reached.
                                    PetManager.summon(c.getSource().getPlayerOrException(), pet(c));
                                    return 1;
                                })))
                .then(Commands.literal("rename")
                        .then(Commands.argument("companion", StringArgumentType.word())
                                .suggests(ModCommands::suggestPets)
                                .executes(c -> {
                                    // The form without a name argument passes an empty string to
                                    // `PetManager.rename` in place of a name.
                                    PetManager.rename(c.getSource().getPlayerOrException(), pet(c), "");
                                    return 1;
                                })
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(c -> {
                                            // `greedyString` takes the rest of the input, spaces
                                            // included, so the name may contain several words.
                                            PetManager.rename(c.getSource().getPlayerOrException(), pet(c),
                                                    StringArgumentType.getString(c, "name"));
                                            return 1;
                                        }))))
                .then(Commands.literal("mode")
                        .executes(c -> {
                            // Without a mode word the mode is cycled. With one, `mode()` sets that
                            // mode directly.
                            PetManager.cycleMode(c.getSource().getPlayerOrException());
                            return 1;
                        })
                        .then(Commands.literal("aggressive")
                                .executes(c -> mode(c, PetData.Mode.AGGRESSIVE)))
                        .then(Commands.literal("defend")
                                .executes(c -> mode(c, PetData.Mode.DEFEND)))
                        .then(Commands.literal("passive")
                                .executes(c -> mode(c, PetData.Mode.PASSIVE)))
                        // German aliases.
                        .then(Commands.literal("aggressiv")
                                .executes(c -> mode(c, PetData.Mode.AGGRESSIVE)))
                        .then(Commands.literal("verteidigen")
                                .executes(c -> mode(c, PetData.Mode.DEFEND)))
                        .then(Commands.literal("friedlich")
                                .executes(c -> mode(c, PetData.Mode.PASSIVE))))
                .then(Commands.literal("dismiss")
                        .executes(c -> {
                            // `dismiss` takes no companion argument and acts only on the sender.
                            PetManager.dismiss(c.getSource().getPlayerOrException());
                            return 1;
                        }))
                .then(Commands.literal("give").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("companion", StringArgumentType.word())
                                        .suggests(ModCommands::suggestPets)
                                        .executes(c -> {
                                            // In the admin subcommands the target comes from the
                                            // player argument, so the sender does not need to be a
                                            // player.
                                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                                            PetType t = pet(c);
                                            // `add` returns false when the inventory cannot take
                                            // the egg. A second, fresh egg is built for the drop
                                            // rather than reusing the stack handed to `add`, which
                                            // may have changed it.
                                            if (!target.getInventory().add(ModItems.egg(t)))
                                                Compat.drop(target, ModItems.egg(t));
                                            c.getSource().sendSuccess(() -> Component.translatable(
                                                    "cmd.milatec.give", t.displayName(), target.getName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("setlevel").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("companion", StringArgumentType.word())
                                        .suggests(ModCommands::suggestPets)
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1, PetData.MAX_LEVEL))
                                                .executes(c -> {
                                                    ServerPlayer target = EntityArgument.getPlayer(c, "player");
                                                    PetType t = pet(c);
                                                    // The argument type already bounds the level to
                                                    // 1..`PetData.MAX_LEVEL`, so out-of-range input such
                                                    // as 0 is rejected while parsing, before this
                                                    // handler runs.
                                                    int lvl = IntegerArgumentType.getInteger(c, "level");
                                                    PetManager.setLevel(target, t, lvl);
                                                    c.getSource().sendSuccess(() -> Component.translatable(
                                                            "cmd.milatec.setlevel", t.displayName(), target.getName(), lvl), true);
                                                    return 1;
                                                })))))
                .then(Commands.literal("seal").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("companion", StringArgumentType.word())
                                        .suggests(ModCommands::suggestPets)
                                        .executes(c -> {
                                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                                            PetType t = pet(c);
                                            // A missing progress entry and an entry that is not
                                            // sealed both count as failure. The handler then
                                            // returns 0, so the command reports no success and
                                            // `PetGates.open` is not called.
                                            PetData.Progress pr = PetManager.data(target).progress(t);
                                            if (pr == null || !pr.sealed()) {
                                                c.getSource().sendFailure(Component.translatable("cmd.milatec.not_sealed", t.displayName()));
                                                return 0;
                                            }
                                            PetGates.open(target, t, pr);   // lift the seal
                                            c.getSource().sendSuccess(() -> Component.translatable(
                                                    "cmd.milatec.seal_opened", t.displayName(), target.getName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("lock").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("companion", StringArgumentType.word())
                                        .suggests(ModCommands::suggestPets)
                                        .executes(c -> {
                                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                                            PetType t = pet(c);
                                            // Unlike `seal`, this handler does no precondition
                                            // check and always reports success.
                                            PetManager.lock(target, t);
                                            c.getSource().sendSuccess(() -> Component.translatable(
                                                    "cmd.milatec.lock", t.displayName(), target.getName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("talents").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("companion", StringArgumentType.word())
                                        .suggests(ModCommands::suggestPets)
                                        .executes(c -> talents(c, false))
                                        .then(Commands.argument("vitality", IntegerArgumentType.integer(0, PetTraining.MAX_TALENT))
                                                .then(Commands.argument("strength", IntegerArgumentType.integer(0, PetTraining.MAX_TALENT))
                                                        .then(Commands.argument("gift", IntegerArgumentType.integer(0, PetTraining.MAX_TALENT))
                                                                .executes(c -> talents(c, true))))))))
                .then(Commands.literal("skins").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("companion", StringArgumentType.word())
                                        .suggests(ModCommands::suggestPets)
                                        .executes(c -> {
                                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                                            PetType t = pet(c);
                                            // A player with no progress for this type gets the
                                            // not-found failure, and no skins are added.
                                            PetData.Progress pr = PetManager.data(target).progress(t);
                                            if (pr == null) {
                                                c.getSource().sendFailure(Component.translatable("msg.milatec.not_found"));
                                                return 0;
                                            }
                                            // Adds each skin listed by `PetSkins.of(t)` that
                                            // `hasSkin` does not report yet, so running the
                                            // command again adds no duplicates. `sendState` then
                                            // pushes the updated list to the target's client.
                                            for (String s : PetSkins.of(t))
                                                if (!pr.hasSkin(t, s)) pr.skins.add(s);
                                            Network.sendState(target);
                                            c.getSource().sendSuccess(() -> Component.translatable(
                                                    "cmd.milatec.skins", t.displayName(), target.getName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("expedition").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("finish")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> {
                                            ServerPlayer target = EntityArgument.getPlayer(c, "player");
                                            // Acts on all of the target's expeditions at once;
                                            // there is no companion argument here.
                                            Expeditions.finishAll(target);
                                            c.getSource().sendSuccess(() -> Component.translatable(
                                                    "cmd.milatec.expedition.finished", target.getName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("recover").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> recover(c, null))
                                .then(Commands.argument("companion", StringArgumentType.word())
                                        .suggests(ModCommands::suggestPets)
                                        .executes(c -> recover(c, pet(c))))))
                .then(Commands.literal("sound").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 3600))
                                .executes(c -> {
                                    // The argument is limited to 0..3600. A value of 0 produces
                                    // the muted message, and any other value produces the "every s
                                    // seconds" message.
                                    int s = IntegerArgumentType.getInteger(c, "seconds");
                                    // The setting is passed the server rather than a player,
                                    // because this subcommand has no player argument.
                                    ModAttachments.setSoundInterval(c.getSource().getServer(), s);
                                    c.getSource().sendSuccess(() -> s == 0
                                            ? Component.translatable("cmd.milatec.sound.muted")
                                            : Component.translatable("cmd.milatec.sound.every", s), true);
                                    return 1;
                                }))));
    }

    /**
     * Used by all six mode literals; each English literal and its German alias pass the same
     * `Mode`.
     */
    private static int mode(CommandContext<CommandSourceStack> c, PetData.Mode m) throws CommandSyntaxException {
        PetManager.setMode(c.getSource().getPlayerOrException(), m);
        return 1;
    }

    /**
     * Reads the "companion" argument. It works only where the matched node path includes that
     * argument; elsewhere Brigadier's `getString` throws `IllegalArgumentException`.
     */
    private static PetType pet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        PetType t = PetType.byId(StringArgumentType.getString(c, "companion"));
        if (t == null) throw UNKNOWN_PET.create();
        return t;
    }

    private static CompletableFuture<Suggestions> suggestPets(CommandContext<CommandSourceStack> c,
                                                              SuggestionsBuilder b) {
        // `suggest` keeps only the ids that match the text typed so far, so a partial word narrows
        // the list.
        return SharedSuggestionProvider.suggest(PetType.ALL.stream().map(t -> t.id), b);
    }

    /** Clears recovery penalties (downed state, expedition rest, perk cooldowns) for all pets or only the given one. */
    private static int recover(CommandContext<CommandSourceStack> c, PetType t) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        PetData d = PetManager.data(target);
        // The down state is cleared only when a pet is currently down, that is `downPet` is
        // non-empty and `downUntil` is above 0. When a specific pet is given, it must also be the
        // downed one. Example: recovering pet A while B is down leaves B's down state untouched.
        if (!d.downPet.isEmpty() && d.downUntil > 0
                && (t == null || t.id.equals(d.downPet))) {
            d.downUntil = 1; // lets the downed timer run out
        }
        // Clear all expedition rests or only exp_rest:<id>
        d.counters.keySet().removeIf(k -> k.startsWith("exp_rest:")
                && (t == null || k.equals("exp_rest:" + t.id)));
        // `t` is passed through unchanged and may be null, which is the all-pets case here.
        Perks.resetCooldowns(target, t);
        // Sent after all three changes so the target's client gets one updated state.
        Network.sendState(target);
        // With no pet given, the reply names all pets through a translation key instead of a
        // single type's display name.
        Component who = t == null ? Component.translatable("cmd.milatec.recover.all") : t.displayName();
        c.getSource().sendSuccess(() -> Component.translatable("cmd.milatec.recover", who, target.getName()), true);
        return 1;
    }

    /** /milatec talents <player> <pet> [<vit> <stg> <gift>] - sets the talents or just shows them. */
    private static int talents(CommandContext<CommandSourceStack> c, boolean set) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "player");
        PetType t = pet(c);
        // The same not-found failure as `skins` is used when the target has no progress for this
        // type; nothing is changed or shown.
        PetData.Progress pr = PetManager.data(target).progress(t);
        if (pr == null) {
            c.getSource().sendFailure(Component.translatable("msg.milatec.not_found"));
            return 0;
        }
        if (set) {
            // The vitality, strength and gift arguments map onto the `VIT`, `KRAFT` and `GABE`
            // slots. Each value is already bounded to 0..`MAX_TALENT` by its argument type.
            pr.talents[PetTraining.VIT] = IntegerArgumentType.getInteger(c, "vitality");
            pr.talents[PetTraining.KRAFT] = IntegerArgumentType.getInteger(c, "strength");
            pr.talents[PetTraining.GABE] = IntegerArgumentType.getInteger(c, "gift");
            // Only the active pet is refreshed right away. For other types the new talents are
            // merely stored.
            if (t == PetManager.data(target).activeType()) PetManager.refreshAfterTraining(target, t);
        }
        // Passing false keeps this report from being broadcast to other operators. It shows
        // talents and training for the same three slots, after any change has been applied.
        c.getSource().sendSuccess(() -> Component.translatable("cmd.milatec.talents",
                t.displayName(), target.getName(), pr.talents[PetTraining.VIT], pr.talents[PetTraining.KRAFT],
                pr.talents[PetTraining.GABE], pr.training[PetTraining.VIT], pr.training[PetTraining.KRAFT],
                pr.training[PetTraining.GABE]), false);
        return 1;
    }
}
