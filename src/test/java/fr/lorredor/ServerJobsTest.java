/*
 * Tests the server-side jobs by sending payloads as the connected client would and by typing host
 * lines through TestHost.run. The assertions read three things: each player's log, the JSON files
 * under the config directory's lorredor folder, and the ManagerClientState that the server pushes
 * back to the client. Every test in the class shares one host, so each test uses its own player
 * and team names. A payload is sent as whichever player the latest "connect" line attached the
 * client to. That is why every test connects before it sends anything.
 */
package fr.lorredor;

import static org.junit.jupiter.api.Assertions.*;

import fr.lorredor.client.ManagerClientState;
import fr.lorredor.network.DictionaryUpdatePayload;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.TeamActionPayload;
import java.nio.file.Files;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_8710;
import org.junit.jupiter.api.Test;

/** Server jobs 4 (status answer), 15-21, driven as the client and the host do. */
class ServerJobsTest {
    /**
     * The payload leaves through the client connection, so the server handles it for the player of
     * the most recent "connect" line, with that player's permissions.
     */
    static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    /**
     * The third argument changes meaning with the action: a member name for create and join, a
     * ping type for ping, and empty for upgrade.
     */
    static void team(String action, String team, String player) {
        send(new TeamActionPayload(action, team, player));
    }

    /**
     * Joining the lines lets contains() match anywhere in the log. Splitting the joined text on a
     * phrase with limit -1 and subtracting one counts how often the phrase occurs, as the radio
     * and refusal checks do.
     */
    static String log(String name) {
        return String.join("\n", TestHost.get().player(name).log);
    }

    /**
     * Reads the whole file as text, and throws if the server has not written it yet.
     */
    static String config(String file) throws Exception {
        return Files.readString(FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve(file));
    }

    @Test
    void microphoneOffAnswerIsTrapped() {
        // Only Mia connects with a client, so only she sends a microphone status. Noe, who only
        // joined, sends none and is left alone by the trap even after 20 ticks.
        TestHost.run("connect Mia", "join Noe", "tick 20");
        assertTrue(log("Mia").contains("[Mia effect] minecraft:slowness"));
        assertTrue(log("Mia").contains("Micro coupe"));
        assertFalse(log("Noe").contains("effect]"), "no client, no status, no trap");
    }

    @Test
    void teamChatCommandsAndPrivateMode() {
        TestHost.run("connect Lea op", "join Max", "join Zoe");
        team("create", "Red", "Lea");
        team("join", "Red", "Max");
        // "/tc" sends one team message. With "/teamchat on", plain chat goes to the team only, and
        // "off" makes it public again. Zoe has no team, so her "/teamchat on" is refused and her
        // "hey" stays public, which is why Max sees it without the team prefix.
        TestHost.run("/tc salut", "/teamchat on", "chat secret", "/teamchat off", "chat public",
                "as Zoe /teamchat on", "as Zoe chat hey", "tick");
        assertTrue(log("Max").contains("[ÉQUIPE] <Lea> salut"));
        assertTrue(log("Max").contains("[ÉQUIPE] <Lea> secret"));
        assertFalse(log("Zoe").contains("salut") || log("Zoe").contains("secret"));
        assertTrue(log("Zoe").contains("<Lea> public"));
        assertTrue(log("Zoe").contains("Vous devez appartenir"));
        assertTrue(log("Max").contains("<Zoe> hey"));
        assertTrue(ManagerClientState.teamMessages().stream().anyMatch(m -> m.message().equals("secret")));
    }

    @Test
    void teamActionsAnswerTheActorAndSendState() {
        // Ana is the operator acting for Ben. Each reply goes to her log, including the refusal
        // when Ben, the leader, tries to leave. The team state sent to her client still shows Ben
        // as the only member and the leader.
        TestHost.run("connect Ana op", "join Ben");
        team("create", "Blue", "Ben");
        team("create", "Blue", "Ana");
        team("leave", "", "Ben");
        TestHost.run("tick");
        assertTrue(log("Ana").contains("[Voix] Equipe « Blue » creee · Ben est chef"));
        assertTrue(log("Ana").contains("[Voix] Cette equipe existe deja"));
        assertTrue(log("Ana").contains("[Voix] Designez d'abord un nouveau chef"));
        ManagerClientState.TeamEntry blue = ManagerClientState.teams().stream()
                .filter(t -> t.name().equals("Blue")).findFirst().orElseThrow();
        assertEquals("Ben", blue.leader());
        assertEquals(java.util.List.of("Ben"), blue.members());
    }

    @Test
    void pingsReachTheTeamHudAndChat() {
        TestHost.run("connect Pia op", "join Pol");
        team("create", "Ping", "Pia");
        team("join", "Ping", "Pol");
        team("ping", "", "DANGER");
        // An unknown ping type is not refused: the second assertion expects it to arrive as an ICI
        // ping.
        team("ping", "", "bogus");
        TestHost.run("tick");
        assertTrue(log("Pol").contains("[Ping DANGER] §fPia · 0, 64, 0"));
        assertTrue(log("Pol").contains("[Ping ICI] §fPia"));
        assertTrue(ManagerClientState.activePings().stream()
                .anyMatch(p -> p.type().equals("DANGER") && p.sender().equals("Pia")));
    }

    @Test
    void radioRalliesOnlyInsideTheOwnClaim() {
        TestHost.run("connect Rai op", "join Rob", "tp 100 64 100");
        team("create", "Radio", "Rai");
        team("join", "Radio", "Rob");
        // Slot 1 holds the radio given on team creation. Before the team has a claim, using it
        // only produces the action-bar refusal.
        TestHost.run("slot 1", "use");
        assertTrue(log("Rai").contains("[Rai action bar] §c[Radio] Utilisable uniquement"));
        team("upgrade", "", "");
        // Both uses come right after the upgrade has claimed the area around Rai at 100, 64, 100.
        // The second use falls inside the cooldown, so Rob's log must contain the rally line
        // exactly once.
        TestHost.run("use", "use", "tick");
        assertEquals(1, log("Rob").split("Appel de ralliement lance par Rai", -1).length - 1, "cooling down");
        assertTrue(log("Rob").contains("[Rob sound]"));
        assertTrue(ManagerClientState.activePings().stream()
                .anyMatch(p -> p.type().equals("RASSEMBLEMENT") && p.x() == 100));
    }

    @Test
    void scannerReportsTheStrongerSideWithCooldown() {
        TestHost.run("connect Sam op", "tp 300 64 300");
        team("create", "Scan", "Sam");
        // The first chest sits below the player at y 50 while the player stands at y 64, so the
        // first scan reports the lower side with one chest.
        TestHost.run("setblock 300 50 300 chest", "slot 0", "use");
        assertTrue(log("Sam").contains("EN DESSOUS §7· coffres 1 · structure 1 · entites 0"));
        TestHost.run("setblock 300 70 300 chest", "setblock 300 71 300 chest", "summon zombie 300 80 300",
                "tick 199", "use");
        assertFalse(log("Sam").contains("AU-DESSUS"), "still cooling down");
        TestHost.run("tick", "use");
        assertTrue(log("Sam").contains("AU-DESSUS §7· coffres 2 · structure 2 · entites 1"));
    }

    @Test
    void dictionaryIsValidatedWholeSavedAndSynced() throws Exception {
        TestHost.run("connect Dan op");
        send(new DictionaryUpdatePayload("[{\"alias\":\"caillou\",\"type\":\"block\",\"id\":\"minecraft:stone\"}]"));
        String good = "{\"alias\":\"galet\",\"type\":\"block\",\"id\":\"minecraft:stone\"}";
        // Each batch pairs the valid "galet" entry with one bad entry: an alias shorter than 3
        // characters, an unknown item id, a second "galet", or malformed JSON. Every batch must be
        // refused whole, so "galet" never reaches the saved file or the client list.
        for (String bad : new String[] {"{\"alias\":\"ab\",\"type\":\"item\",\"id\":\"minecraft:diamond\"}",
                "{\"alias\":\"truc\",\"type\":\"item\",\"id\":\"minecraft:nope\"}", good, "{"}) {
            send(new DictionaryUpdatePayload("[" + good + "," + bad + "]"));
        }
        TestHost.run("tick");
        for (String message : new String[] {"1 entrées personnalisées enregistrées", "Chaque mot doit contenir entre 3 et 64 caractères",
                "Cible invalide pour « truc »", "Alias en double : galet", "Dictionnaire JSON invalide"}) {
            assertTrue(log("Dan").contains("[Voix] " + message), message);
        }
        assertTrue(config("custom-dictionary.json").contains("caillou"));
        assertFalse(config("custom-dictionary.json").contains("galet"));
        assertEquals(java.util.List.of(new ManagerClientState.DictionaryEntry("caillou", "block", "minecraft:stone")),
                ManagerClientState.dictionaryEntries());
    }

    @Test
    void settingsAreClampedSavedAndSent() throws Exception {
        TestHost.run("connect Ola op");
        // The values must come back clamped as 200→128, 0→1 and 9→6, and the second send clamps
        // 1→4, 50→20 and -3→0. That gives ranges of 4..128, 1..20 and 0..6, while the flags pass
        // through unchanged.
        send(new ManagerSettingsPayload(200, 0, 9, 31));
        TestHost.run("tick 20");
        assertEquals(new ManagerSettingsPayload(128, 1, 6, 31), ManagerClientState.settings());
        assertTrue(config("manager-settings.json").contains("\"entityRadius\": 128"));
        assertFalse(log("Ola").contains("effect]"), "flag 32 off: no trap");
        send(new ManagerSettingsPayload(1, 50, -3, 63));
        TestHost.run("tick 20");
        assertEquals(new ManagerSettingsPayload(4, 20, 0, 63), ManagerClientState.settings());
        assertTrue(log("Ola").contains("[Voix] Reglages enregistres"));
        // Flags 63 include bit 32, so within the 20 ticks an effect line appears for Ola. With 31,
        // the first send, it did not.
        assertTrue(log("Ola").contains("effect]"));
    }

    @Test
    void nonOperatorIsRefused() {
        TestHost.run("connect Ned");
        team("create", "Nope", "Ned");
        send(new DictionaryUpdatePayload("[{\"alias\":\"refus\",\"type\":\"item\",\"id\":\"minecraft:diamond\"}]"));
        send(new ManagerSettingsPayload(10, 2, 1, 0));
        // There are three refusals, one each for the team, dictionary and settings requests.
        assertEquals(3, log("Ned").split("\\[Voix\\] Droits operateur requis", -1).length - 1);
        // The client switches to an operator so that the ManagerClientState checked below is the
        // state the server sends after refusing Ned.
        TestHost.run("connect Opa op", "tick");
        assertNull(TestHost.get().server.method_3845().method_1153("Nope"));
        assertNotEquals(10, ManagerClientState.settings().entityRadius());
        assertTrue(ManagerClientState.dictionaryEntries().stream().noneMatch(e -> e.alias().equals("refus")));
    }
}
