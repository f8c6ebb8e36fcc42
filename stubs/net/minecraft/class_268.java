// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;

/** Team. */
public class class_268 {
    private final String name;
    final Collection<String> players = new LinkedHashSet<>();

    class_268(String name) {
        this.name = name;
    }

    public String method_1197() {
        return name;
    }

    public Collection<String> method_1204() {
        return players;
    }
}
