// Stand-in for Brigadier (the host game's command library), not the real thing.
package com.mojang.brigadier.arguments;

/** An argument: parses the words it takes from the remaining input. */
public interface ArgumentType<T> {
    /** How many of the remaining words it takes: 1, or all of them. */
    int wordsTaken(int remaining);

    T parse(String text);
}
