// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

/** ServerCommandSource. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    /**
     * The permission level is ignored and never stored, unlike Minecraft's command source.
     */
    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(server, player, level);
    }
}
