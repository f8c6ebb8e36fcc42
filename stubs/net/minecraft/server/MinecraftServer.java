// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7471;

/**
 * A dedicated server in one process: an overworld and a nether, a scoreboard with the vanilla
 * team command, players joining, chatting, running commands, and ticks.
 */
public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_269 scoreboard = new class_269();
    private final class_2170 commandManager = new class_2170();

    public MinecraftServer() {
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180));
        registerTeamCommand();
        // Real Fabric passes a non-null command registry access to this callback, but this stub
        // passes null, so a listener that reads it gets null.
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), null, class_2170.class_5364.field_25420);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_269 method_3845() {
        return scoreboard;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    /** isSingleplayer: never, this is a dedicated server. */
    public boolean method_3724() {
        return false;
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    /**
     * A player joins the overworld at 0 64 0 with an offline-mode UUID; connection sees the player
     * before the join event, as a client that opened the connection.
     */
    public class_3222 join(String name, int permissionLevel, java.util.function.Consumer<class_3222> connection) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, method_30002(), new GameProfile(uuid, name));
        player.permissionLevel = permissionLevel;
        player.method_5814(0.5, 64, 0.5);
        method_30002().method_8649(player);
        playerManager.method_14571().add(player);
        connection.accept(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), payload -> {}, this);
        return player;
    }

    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
        playerManager.method_14571().remove(player);
        player.method_31472();
    }

    public void tick() {
        playerManager.method_14571().forEach(player -> player.method_7357().method_7903());
        // Only END_SERVER_TICK fires here; real Fabric also fires START_SERVER_TICK at the start
        // of each tick, which this stub never does.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void chat(class_3222 sender, String text) {
        class_2561 content = class_2561.method_43470(text);
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new class_7471(content), sender, new class_2556.class_7602())) {
            String line = "<" + sender.method_7334().getName() + "> " + text;
            playerManager.method_14571().forEach(player -> player.method_7353(class_2561.method_43470(line), false));
        }
    }

    /** Runs a command as the player; a failure is told to the player, as the game does. */
    public int command(class_3222 player, String command) {
        try {
            return commandManager.method_9235().execute(command, player.method_5671());
        } catch (CommandSyntaxException exception) {
            player.method_7353(class_2561.method_43470("§c" + exception.getMessage()), false);
            return 0;
        }
    }

    private void registerTeamCommand() {
        // Only add, remove, join and leave exist here, and they take plain names. Vanilla /team
        // also has list, modify and empty, accepts entity selectors, and lets join leave out the
        // members so that the sender joins.
        commandManager.method_9235().register(class_2170.method_9247("team")
                .then(class_2170.method_9247("add").then(class_2170.method_9244("team", StringArgumentType.word())
                        .executes(context -> {
                            scoreboard.method_1171(StringArgumentType.getString(context, "team"));
                            return 1;
                        })))
                .then(class_2170.method_9247("remove").then(class_2170.method_9244("team", StringArgumentType.word())
                        .executes(context -> {
                            scoreboard.method_1191(team(context));
                            return 1;
                        })))
                .then(class_2170.method_9247("join").then(class_2170.method_9244("team", StringArgumentType.word())
                        .then(class_2170.method_9244("member", StringArgumentType.word())
                                .executes(context -> {
                                    scoreboard.method_1172(StringArgumentType.getString(context, "member"), team(context));
                                    return 1;
                                }))))
                .then(class_2170.method_9247("leave").then(class_2170.method_9244("member", StringArgumentType.word())
                        .executes(context -> scoreboard.method_1195(StringArgumentType.getString(context, "member")) ? 1 : 0))));
    }

    private class_268 team(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_268 team = scoreboard.method_1153(StringArgumentType.getString(context, "team"));
        if (team == null) {
            throw new CommandSyntaxException("Unknown team '" + StringArgumentType.getString(context, "team") + "'");
        }
        return team;
    }
}
