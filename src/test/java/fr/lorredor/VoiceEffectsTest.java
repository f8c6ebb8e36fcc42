/*
 * Tests what a recognised word does under the manager settings flags. say() sends a
 * SpokenItemPayload from Alice's client, and settings() sends radius 8 with the chosen flags. The
 * helpers read back world blocks, entities, inventories and Alice's confirmation line. In the
 * summaries, bits 1, 2, 4, 8 and 16 appear as blocks, inventories, ground items, passives and
 * hostiles, and bit 32 decides whether the slowness trap fires. Both tests use the same world, so
 * counts are taken as baselines before each word.
 */
package fr.lorredor;

import static org.junit.jupiter.api.Assertions.*;

import examplehost.ExampleHost;
import fr.lorredor.network.*;
import java.util.stream.StreamSupport;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.*;
import org.junit.jupiter.api.Test;

class VoiceEffectsTest {
    static final ExampleHost HOST = TestHost.run("connect Alice op", "join Bob", "join Carol", "join Dave");

    static void say(String type, String id) {
        ClientPlayNetworking.send(new SpokenItemPayload(type, id, "mot"));
    }

    static void settings(int flags) {
        ClientPlayNetworking.send(new ManagerSettingsPayload(8, 2, 2, flags));
    }

    /** Entities of that id, or ground items as "item:ID". */
    static long count(String id) {
        // Players are left out. A ground item counts once as "item:" plus its item id, whatever
        // its stack size, and any other entity counts under its type id.
        return StreamSupport.stream(HOST.server.method_30002().method_27909().spliterator(), false)
                .filter(e -> !(e instanceof class_1657))
                .map(e -> e instanceof class_1542 i ? "item:" + class_7923.field_41178.method_10221(i.method_6983().method_7909())
                        : class_7923.field_41177.method_10221(e.method_5864()).toString())
                .filter(id::equals).count();
    }

    static int held(String name, String id) {
        class_1661 inventory = HOST.player(name).method_31548();
        int n = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            // Adds up stack sizes across every slot, so several partial stacks of one item give
            // their total.
            if (class_7923.field_41178.method_10221(stack.method_7909()).toString().equals(id)) n += stack.method_7947();
        }
        return n;
    }

    static String block(int x, int z) {
        // Reads y 60, the height every setblock line in these tests uses.
        return class_7923.field_41175.method_10221(HOST.server.method_30002().method_8320(new class_2338(x, 60, z)).method_26204()).toString();
    }

    static boolean trapped(String name) {
        return HOST.player(name).log.stream().anyMatch(l -> l.startsWith("[" + name + " effect] minecraft:slowness"));
    }

    static void said(String type, String id, String summary) {
        say(type, id);
        // The summary lists a count only for the effects enabled by the current flags.
        assertEquals("[Alice chat] §d[Voix] §f« mot » -> " + type + ":" + id + summary, HOST.player("Alice").log.getLast());
    }

    @Test
    void blocksPassivesHostilesOn_familyAndOtherClaimSpared() {
        ClientPlayNetworking.send(new TeamActionPayload("create", "Blue", "Alice"));
        ClientPlayNetworking.send(new TeamActionPayload("create", "Red", "Bob"));
        ClientPlayNetworking.send(new TeamActionPayload("upgrade", "Blue", ""));
        TestHost.run("tp 56 64 56");
        ClientPlayNetworking.send(new TeamActionPayload("upgrade", "Red", ""));
        TestHost.run("tp 0.5 64 0.5", "setblock -20 60 -20 minecraft:stone", "setblock 40 60 40 minecraft:stone",
                "setblock -40 60 -40 minecraft:stone", "setblock 1 60 0 minecraft:oak_log", "setblock 2 60 0 minecraft:birch_log",
                "give minecraft:stone 5", "drop minecraft:stone 3 64 3", "summon minecraft:cow 3 64 3",
                "summon minecraft:cow 30 64 30", "summon minecraft:zombie 3 64 3");
        long zombies = count("minecraft:zombie");
        // The zombie baseline is taken before any word, so the check after the zombie word can
        // expect exactly two more.
        settings(1 | 8 | 16);
        say("family", "lorredor:logs");
        assertEquals("minecraft:air", block(1, 0));
        assertEquals("minecraft:air", block(2, 0));
        assertEquals("minecraft:stone", block(-20, -20));
        said("block", "minecraft:stone", " · blocs 1 · passifs 0 · hostiles 0");
        assertEquals("minecraft:air", block(-20, -20)); // the logs went from Alice's own claim
        assertEquals("minecraft:stone", block(40, 40)); // Red's claim
        assertEquals("minecraft:stone", block(-40, -40)); // beyond the chunk radius
        // Flags 1|8|16 have neither inventory nor ground removal, so Alice keeps her 5 stone and
        // the dropped stack remains as one ground item.
        assertEquals(5, held("Alice", "minecraft:stone"));
        assertEquals(1, count("item:minecraft:stone"));
        say("entity", "minecraft:cow");
        say("entity", "minecraft:zombie"); // passives spare it, hostiles spawn 2
        // With radius 8, the cow at 3, 64, 3 is removed and the one at 30, 64, 30 remains.
        assertEquals(1, count("minecraft:cow")); // the one beyond the radius
        assertEquals(zombies + 2, count("minecraft:zombie"));
        HOST.player("Alice").log.clear();
        TestHost.run("tick 20");
        assertFalse(trapped("Alice"));
    }

    @Test
    void inventoriesGroundTrapsOn_exemptAndSilentPlayersSpared() {
        // Carol and Dave get statuses set directly on the server, and Bob never sends one. After
        // the 20 ticks, only Alice, whose own client reports its status, must be trapped.
        ServerPlayNetworking.receive(HOST.player("Carol"), new MicrophoneStatusPayload(false, true));
        ServerPlayNetworking.receive(HOST.player("Dave"), new MicrophoneStatusPayload(true, false));
        TestHost.run("setblock 5 60 5 minecraft:white_wool", "give minecraft:white_wool 4", "as Bob give minecraft:white_wool 2",
                "as Bob give minecraft:diamond", "drop minecraft:white_wool 3 64 3", "summon minecraft:cow 3 64 3");
        long zombies = count("minecraft:zombie"), cows = count("minecraft:cow");
        settings(2 | 8 | 32);
        // The total of 6 is Alice's 4 wool plus Bob's 2. Bob's diamond is untouched, and so are
        // the placed block and the ground stack, because flags 2|8|32 do not include blocks or
        // ground items.
        said("block", "minecraft:white_wool", " · inventaires 6 · passifs 0");
        assertEquals(1, held("Bob", "minecraft:diamond"));
        assertEquals("minecraft:white_wool", block(5, 5));
        assertEquals(1, count("item:minecraft:white_wool"));
        say("entity", "minecraft:zombie");
        assertEquals(zombies, count("minecraft:zombie"));
        for (String name : new String[] {"Alice", "Bob", "Carol", "Dave"}) HOST.player(name).log.clear();
        TestHost.run("tick 20");
        assertTrue(trapped("Alice"));
        assertFalse(trapped("Bob") || trapped("Carol") || trapped("Dave"));

        // Now ground items are removed but inventories are not, so Alice keeps the one wool she
        // was just given. Passives are off, so the cow word removes nothing.
        settings(4 | 16 | 32);
        TestHost.run("give minecraft:white_wool");
        said("block", "minecraft:white_wool", " · au sol 1 · hostiles 0");
        assertEquals(1, held("Alice", "minecraft:white_wool"));
        assertEquals(0, count("item:minecraft:white_wool"));
        say("entity", "minecraft:cow");
        assertEquals(cows, count("minecraft:cow"));
        HOST.player("Alice").log.clear();
        TestHost.run("tick 20");
        assertTrue(trapped("Alice"));
    }
}
