// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * ServerPlayerEntity. The lines it receives (chat, action bar, sounds, effects) are kept in a log
 * and handed to OUTPUT, which the example host prints.
 */
public class class_3222 extends class_1657 {
    public static Consumer<String> OUTPUT = line -> {};
    public final List<String> log = new ArrayList<>();
    private final MinecraftServer server;
    public int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    @Override
    public boolean method_5687(int level) {
        // Minecraft reads the level from the server's operator list; here it is only the public
        // permissionLevel field, set directly.
        return permissionLevel >= level;
    }

    @Override
    public class_268 method_5781() {
        return server.method_3845().method_1164(method_7334().getName());
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        receive((overlay ? "action bar" : "chat") + "] " + message.getString());
    }

    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Volume and pitch are ignored and only the id is logged, where Minecraft sends this
        // player a sound packet.
        receive("sound] " + sound.id());
    }

    @Override
    public boolean method_6092(class_1293 effect) {
        receive("effect] " + effect.method_5579().method_55840() + " " + effect.method_5584() + " ticks");
        return super.method_6092(effect);
    }

    /** getCommandSource. */
    public class_2168 method_5671() {
        return new class_2168(server, this, permissionLevel);
    }

    private void receive(String line) {
        String entry = "[" + method_7334().getName() + " " + line;
        log.add(entry);
        OUTPUT.accept(entry);
    }
}
