// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree and runs input against it. Words are separated by single spaces; a
 * literal child matching the next word hides its argument siblings; nodes whose requirement
 * fails are invisible; the node where the input ends runs.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    private record Parsed<S>(CommandNode<S> node, int cursor, Map<String, Object> args,
            List<CommandSyntaxException> errors) {
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses and runs the input (without a leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> p = parse(root, input, 0, source, Map.of());
        if (p.cursor < input.length()) {
            if (p.errors.size() == 1) throw p.errors.get(0);
            String text = p.node == root ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(() -> text, input, p.cursor);
        }
        if (p.node.getCommand() == null)
            throw new CommandSyntaxException(() -> "Unknown or incomplete command", input, p.cursor);
        return p.node.getCommand().run(new CommandContext<>(source, input, p.args));
    }

    private Parsed<S> parse(CommandNode<S> node, String input, int start, S source, Map<String, Object> args) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parsed<S> best = null;
        for (CommandNode<S> child : relevant(node, input, start)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Map<String, Object> a = new HashMap<>(args);
            try {
                child.parse(reader, a);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException(() -> "Expected a space after the argument", input, reader.getCursor());
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            // A complete command followed by a trailing space still runs here, because the
            // recursion at the input's end falls back to this child with its cursor at the end;
            // Brigadier instead reports an incorrect argument.
            Parsed<S> p = reader.canRead() ? parse(child, input, reader.getCursor() + 1, source, a)
                    : new Parsed<>(child, reader.getCursor(), a, List.of());
            if (best == null || better(p, best, input)) best = p;
        }
        return best != null ? best : new Parsed<>(node, start, args, errors);
    }

    /**
     * Ranks the same way as Brigadier (fully consumed input first, then no errors), but breaks
     * remaining ties by the further cursor, where Brigadier keeps the first candidate.
     */
    private boolean better(Parsed<S> a, Parsed<S> b, String input) {
        boolean aDone = a.cursor >= input.length(), bDone = b.cursor >= input.length();
        if (aDone != bDone) return aDone;
        if (a.errors.isEmpty() != b.errors.isEmpty()) return a.errors.isEmpty();
        return a.cursor > b.cursor;
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, String input, int start) {
        int end = input.indexOf(' ', start);
        String word = input.substring(start, end < 0 ? input.length() : end);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word)) return List.of(child);
            if (!child.isLiteral()) arguments.add(child);
        }
        return arguments;
    }
}
