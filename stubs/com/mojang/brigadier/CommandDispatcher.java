// Stand-in for Brigadier (the host game's command library), not the real thing.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Parses space-separated words down the registered trees; literals are tried before arguments. */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        // Roots with the same literal stay separate here and are tried in order; Brigadier merges
        // them into one node.
        for (LiteralArgumentBuilder<S> root : roots) {
            if (root.getLiteral().equals(words[0])) {
                Command<S> command = find(root, words, 1, arguments);
                if (command != null) {
                    return command.run(new CommandContext<>(source, arguments));
                }
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    private Command<S> find(ArgumentBuilder<S, ?> node, String[] words, int index, Map<String, Object> arguments) {
        if (index == words.length) {
            return node.getCommand();
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[index])) {
                Command<S> command = find(child, words, index + 1, arguments);
                if (command != null) {
                    return command;
                }
            }
        }
        // This is reached even after a matching literal led nowhere; Brigadier tries arguments
        // only when no literal child matches the word.
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                int taken = argument.getType().wordsTaken(words.length - index);
                // Rejoining with single spaces drops repeated spaces, which Brigadier's
                // greedyString keeps as typed.
                arguments.put(argument.getName(), argument.getType().parse(String.join(" ", List.of(words).subList(index, index + taken))));
                Command<S> command = find(child, words, index + taken, arguments);
                if (command != null) {
                    return command;
                }
                arguments.remove(argument.getName());
            }
        }
        return null;
    }
}
