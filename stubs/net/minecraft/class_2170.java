// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/** CommandManager. */
public class class_2170 {
    /**
     * The dispatcher starts empty here, unlike Minecraft, whose command manager registers the
     * vanilla commands when it is built.
     */
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** RegistrationEnvironment. */
    public enum class_5364 {
        field_25420
    }
}
