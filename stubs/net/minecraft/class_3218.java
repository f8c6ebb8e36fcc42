// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.ArrayList;

import net.minecraft.server.MinecraftServer;

/** ServerWorld. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_269 method_14170() {
        return server.method_3845();
    }

    /** iterateEntities: a copy, so callers may remove entities while they walk it. */
    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entities);
    }
}
