// Example host: plays the game's part (server, one client, players, world) for the mod; not the real game.
package examplehost;

import de.maxhenkel.voicechat.StandInVoicechat;

import fr.lorredor.network.SpokenItemPayload;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_304;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the mod's entrypoints from fabric.mod.json, a server and one client, then runs typed lines
 * (standard input, or the script file given as argument). Each line a player receives is printed.
 */
public final class ExampleHost {
    public final MinecraftServer server;
    public final class_310 client;
    /** The player that the client plays, or the one named with "as". */
    private class_3222 current;

    static {
        registerContent();
    }

    public ExampleHost() {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        client = new class_310(FabricLoader.getInstance().getGameDir(), 1920, 1080);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        server = new MinecraftServer();
    }

    public static void main(String[] args) throws Exception {
        class_3222.OUTPUT = System.out::println;
        ExampleHost host = new ExampleHost();
        BufferedReader reader = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.run(line.trim());
            } catch (Exception exception) {
                System.out.println("(host) " + exception);
            }
        }
    }

    /** Runs one typed line. */
    public void run(String line) throws Exception {
        String[] words = line.split(" +");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 ? 4 : 0, StandInVoicechat::playerConnected);
            case "connect" -> connect(words[1], words.length > 2 ? 4 : 0);
            case "leave" -> leave();
            case "as" -> {
                class_3222 previous = current;
                current = server.method_3760().method_14566(words[1]);
                try {
                    run(rest.substring(words[1].length()).trim());
                } finally {
                    current = previous;
                }
            }
            case "esc" -> client.method_1507(new class_433(true));
            case "click" -> client.field_1755.method_25402(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            case "scroll" -> client.field_1755.method_25401(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0, Double.parseDouble(words[3]));
            case "type" -> rest.chars().forEach(chr -> client.field_1755.method_25400((char) chr, 0));
            case "key" -> key(words[1]);
            case "bind" -> bind(words[1], words[2]);
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "chat" -> server.chat(current, rest);
            case "use" -> use();
            case "slot" -> current.method_31548().field_7545 = Integer.parseInt(words[1]);
            case "tp" -> {
                current.method_5814(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                current.method_36456(words.length > 4 ? Float.parseFloat(words[4]) : current.method_36454());
                syncClientPlayer();
            }
            case "setblock" -> world().method_8501(pos(words, 1), class_7923.field_41175.method_10223(id(words[4])).method_9564());
            case "summon" -> {
                class_1297 entity = class_7923.field_41177.method_10223(id(words[1])).method_5883(world());
                entity.method_5814(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                world().method_8649(entity);
            }
            case "give" -> current.method_31548().method_7398(stack(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
            case "drop" -> world().method_8649(new class_1542(world(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), stack(words[1], 1)));
            case "screenshot" -> screenshot(new File(words[1]));
            case "state" -> System.out.println(state());
            case "voicechat" -> voicechat(words[1]);
            // No French model can be had here: this is the payload the client sends once it has matched speech.
            case "spoken" -> ClientPlayNetworking.send(new SpokenItemPayload(words[1], words[2], rest.substring(words[1].length() + words[2].length() + 2)));
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown line: " + line);
                }
                server.command(current, line.substring(1));
            }
        }
    }

    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    private void connect(String name, int permissionLevel) {
        if (client.method_1562() != null) {
            leave();
        }
        class_3222 existing = player(name);
        if (existing != null) {
            StandInVoicechat.playerDisconnected(existing);
            server.disconnect(existing);
        }
        // Joining is immediate, with no login handshake; the callback sets up the client's
        // connection, world and player in one step.
        current = server.join(name, permissionLevel, player -> {
            StandInVoicechat.playerConnected(player);
            client.setNetworkHandler(new class_634(player));
            client.field_1687 = new class_638(class_1937.field_25179);
            client.field_1724 = new class_746(client.field_1687, player.method_7334());
        });
        syncClientPlayer();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), payload -> {}, client);
    }

    private void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        StandInVoicechat.playerDisconnected(client.method_1562().serverSide);
        server.disconnect(client.method_1562().serverSide);
        client.setNetworkHandler(null);
        client.method_1507(null);
        client.field_1724 = null;
        client.field_1687 = null;
        current = null;
    }

    /** GLFW key codes: a letter or digit is its ASCII code. */
    private static int code(String name) {
        return switch (name.toUpperCase()) {
            case "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "BACKSPACE" -> 259;
            case "KP_ENTER" -> 335;
            // Any other name gives the code of its first letter, so "SPACE" yields 83 and "F1"
            // yields 70, not GLFW's 32 and 290.
            default -> name.toUpperCase().charAt(0);
        };
    }

    /** What the Controls screen does: binds the key, then saves the options. */
    private void bind(String binding, String key) {
        class_304.ALL.stream().filter(each -> each.method_1431().equals(binding)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key binding " + binding))
                .method_1422(class_3675.method_15985(code(key), 0));
        client.field_1690.method_1640();
    }

    private void key(String name) {
        int code = code(name);
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
        } else {
            // The game reads key presses on its next tick.
            class_304.method_1420(class_3675.method_15985(code, 0));
            tick(1);
        }
    }

    public void tick(int count) {
        // One server tick, then the client's queued tasks and its end-of-tick event, all run in
        // lockstep on this thread; the game runs its server on a thread of its own.
        for (int i = 0; i < count; i++) {
            server.tick();
            client.runTasks();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            syncClientPlayer();
        }
    }

    /** Right click with the held item: Fabric's use callback runs first, then the game's own cooldown check. */
    private void use() {
        class_1799 held = current.method_6047();
        class_1269 result = UseItemCallback.EVENT.invoker().interact(current, current.method_51469(), class_1268.field_5808).method_5467();
        if (result == class_1269.field_5811 && current.method_7357().method_7904(held.method_7909())) {
            System.out.println("(host) " + held + " is cooling down");
        }
    }

    private void syncClientPlayer() {
        class_634 connection = client.method_1562();
        if (connection != null) {
            // The server player's position and yaw are copied straight onto the client player,
            // where the real game exchanges them over the network.
            client.field_1724.method_5814(connection.serverSide.method_23317(), connection.serverSide.method_23318(), connection.serverSide.method_23321());
            client.field_1724.method_36456(connection.serverSide.method_36454());
        }
    }

    private void voicechat(String action) {
        switch (action) {
            case "on" -> StandInVoicechat.start(server);
            case "mute" -> StandInVoicechat.setMuted(true);
            case "unmute" -> StandInVoicechat.setMuted(false);
            case "speak" -> {
                // 20 ms of a 440 Hz tone at 48 kHz, as the voice chat hands its frames on.
                short[] frame = new short[960];
                for (int i = 0; i < frame.length; i++) {
                    frame[i] = (short) (Math.sin(2 * Math.PI * 440 * i / 48_000.0) * 8000);
                }
                StandInVoicechat.microphone(frame);
            }
            default -> throw new IllegalArgumentException("voicechat on|mute|unmute|speak");
        }
    }

    /** The open screen, or else the HUD, drawn in GUI pixels. */
    public BufferedImage render() {
        BufferedImage image = new BufferedImage(client.method_22683().method_4486(), client.method_22683().method_4502(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, -1, -1, 0);
        } else {
            // No world is drawn: the HUD goes over a flat fill instead.
            context.method_25294(0, 0, image.getWidth(), image.getHeight(), 0xFF5A7D46);
            HudRenderCallback.EVENT.invoker().onHudRender(context, null);
        }
        return image;
    }

    private void screenshot(File file) throws Exception {
        ImageIO.write(render(), "png", file);
        System.out.println("(host) " + file + " " + client.method_22683().method_4486() + "x" + client.method_22683().method_4502());
    }

    public String state() {
        StringBuilder out = new StringBuilder();
        for (class_3222 player : server.method_3760().method_14571()) {
            out.append("player ").append(player.method_7334().getName()).append(" at ").append(player.method_24515())
                    .append(" health ").append(player.method_6032())
                    .append(" team ").append(Optional.ofNullable(player.method_5781()).map(team -> team.method_1197()).orElse("-"));
            class_1661 inventory = player.method_31548();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                if (!inventory.method_5438(slot).method_7960()) {
                    out.append(" | ").append(slot).append(": ").append(inventory.method_5438(slot));
                }
            }
            out.append('\n');
        }
        server.method_3845().method_1159().forEach(team -> out.append("team ").append(team.method_1197()).append(' ').append(team.method_1204()).append('\n'));
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_3222)) {
                    out.append("entity ").append(entity instanceof class_1542 item ? "item " + item.method_6983()
                            : class_7923.field_41177.method_10221(entity.method_5864())).append(" at ").append(entity.method_24515()).append('\n');
                }
            }
        }
        return out.append("voice chat: ").append(StandInVoicechat.describe()).toString();
    }

    private class_3218 world() {
        return current.method_51469();
    }

    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static class_2960 id(String text) {
        return class_2960.method_12829(text);
    }

    /** An item stack; "potion:NAME" is a potion of minecraft:NAME. */
    private static class_1799 stack(String text, int count) {
        if (text.startsWith("potion:")) {
            class_1799 potion = new class_1799(class_7923.field_41178.method_10223(id("potion")), count);
            potion.method_57379(class_9334.field_49651, new class_1844(Optional.of(new class_6880<>(id(text.substring(7)), null))));
            return potion;
        }
        return new class_1799(class_7923.field_41178.method_10223(id(text)), count);
    }

    /** A few more blocks, items and creatures, named in French as the client's language shows them. */
    private static void registerContent() {
        // Names are fixed French strings given at registration; the real game takes display names
        // from the selected language's files.
        class_2246.register("stone", "Pierre", null);
        class_2246.register("cobblestone", "Pierre taillée", null);
        class_2246.register("oak_log", "Bûche de chêne", null);
        class_2246.register("birch_log", "Bûche de bouleau", null);
        class_2246.register("oak_leaves", "Feuilles de chêne", null);
        class_2246.register("white_wool", "Laine blanche", null);
        class_2246.register("sand", "Sable", null);
        class_2246.register("diamond_ore", "Minerai de diamant", null);
        class_2246.register("spawner", "Générateur de créatures", null);
        class_1802.register("diamond", "Diamant");
        class_1802.register("potion", "Potion");
        class_1802.register("splash_potion", "Potion jetable");
        class_1802.register("beef", "Bœuf cru");
        class_1802.register("golden_apple", "Pomme dorée");
        entity("cow", "Vache", class_1311.field_6294);
        entity("sheep", "Mouton", class_1311.field_6294);
        entity("pig", "Cochon", class_1311.field_6294);
        entity("zombie", "Zombie", class_1311.field_6302);
        entity("skeleton", "Squelette", class_1311.field_6302);
        entity("creeper", "Creeper", class_1311.field_6302);
    }

    private static void entity(String path, String name, class_1311 group) {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", path),
                new class_1299<class_1309>(name, group, (type, world) -> new class_1309(type, world)));
    }
}
