// Stand-in for Brigadier (the host game's command library), not the real thing.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /**
     * Any word without spaces is accepted; Brigadier's word() allows only letters, digits and
     * _-.+.
     */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int wordsTaken(int remaining) {
        return greedy ? remaining : 1;
    }

    @Override
    public String parse(String text) {
        return text;
    }
}
