/*
 * Tests the client jobs by driving the host with connect lines, key presses, clicks and typed text
 * on the 960×540 manager screen, and by rendering frames. The helpers read the client's chat, each
 * player's log and the config files. status() reaches into LorreDorMod's MICROPHONES map by
 * reflection to see the microphone status the server last received. The host and saved preferences
 * carry over between tests, so several tests set MicrophonePreferences before they connect.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.*;

import examplehost.ExampleHost;
import fr.lorredor.LorreDorMod;
import fr.lorredor.TestHost;
import fr.lorredor.dictionary.ServerDictionary;
import fr.lorredor.network.MicrophoneStatusPayload;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.team.TeamManager;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client jobs (JOBS.md 1-14) through LorreDorClient and the manager screen at 960x540. */
class ClientJobsTest {
    @BeforeEach
    void startHost() {
        // Before any preference or dictionary is set, so the host's start does not reload them.
        TestHost.get();
    }

    static ExampleHost run(String... lines) {
        return TestHost.run(lines);
    }

    /** Connects as NAME ("NAME op" for an operator) and opens the manager on tab 0-6. */
    static ExampleHost open(String name, int tab) {
        // The pause screen's button at 410, 10 opens the manager. Tabs are 38 px apart from y 100,
        // so tab 2 is clicked at 60, 176 and tab 6 at 60, 328.
        return run("connect " + name, "tick", "esc", "click 410 10", "click 60 " + (100 + 38 * tab));
    }

    static boolean chat(String text) {
        // Searches the chat lines the client player has received.
        return TestHost.get().client.field_1724.log.stream().anyMatch(line -> line.contains(text));
    }

    static boolean log(String player, String text) {
        return TestHost.get().player(player).log.stream().anyMatch(line -> line.contains(text));
    }

    /** The status the server last received from NAME's client. */
    @SuppressWarnings("unchecked")
    static MicrophoneStatusPayload status(String name) throws Exception {
        Field field = LorreDorMod.class.getDeclaredField("MICROPHONES");
        field.setAccessible(true);
        // Keyed by the player's method_5667 value. A player who has sent no status yields null,
        // and the callers then fail on noMicrophone().
        return ((Map<?, MicrophoneStatusPayload>) field.get(null)).get(TestHost.get().player(name).method_5667());
    }

    static String config(String file) throws Exception {
        return Files.readString(FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve(file));
    }

    static void apply(String actor, String action, String team, String value) {
        ExampleHost host = TestHost.get();
        // Runs the action directly on the server and fails the test unless it succeeds.
        assertTrue(TeamManager.apply(host.server, host.player(actor), new TeamActionPayload(action, team, value)).success());
    }

    @Test
    void job1KeyBStartsAnalysisWithChatLineAndSendsStatus() throws Exception {
        run("connect Kim", "tick");
        // The status check that follows runs without a tick, so setting the exemption must send
        // the status at once.
        LorreDorClient.setNoMicrophoneExemption(true);
        assertTrue(status("Kim").noMicrophone());
        run("key B");
        assertTrue(chat("Analyse des mots activée"));
        assertFalse(LorreDorClient.hasNoMicrophoneExemption());
        assertFalse(status("Kim").noMicrophone());
    }

    @Test
    void job2JoinWithoutModelOrWithExemptionShowsItsLineAndSendsStatus() throws Exception {
        // The preference is set before connecting, because the join message and the first status
        // depend on it.
        MicrophonePreferences.setNoMicrophone(false);
        run("connect Joe");
        assertTrue(chat("Le modèle français n'a pas pu être installé"));
        assertFalse(LorreDorClient.isRecognitionRunning());
        assertFalse(status("Joe").noMicrophone());
        MicrophonePreferences.setNoMicrophone(true);
        run("connect Joe");
        assertTrue(chat("Mode sans microphone actif"));
        assertTrue(status("Joe").noMicrophone());
    }

    @Test
    void job4StatusIsSentOnRequestAndEvery100Ticks() throws Exception {
        // The second connect leaves first, which restarts the 100-tick count.
        run("connect Sam", "connect Sam", "tick");
        MicrophonePreferences.setNoMicrophone(true);
        ServerPlayNetworking.send(TestHost.get().player("Sam"), new MicrophoneStatusPayload(false, false));
        run("tick");
        assertTrue(status("Sam").noMicrophone());
        MicrophonePreferences.setNoMicrophone(false);
        // Counted from the restart: 1 tick + 1 tick + 97 ticks gives 99, so the changed preference
        // has not been sent yet. The next tick reaches 100, and the status flips.
        run("tick 97");
        assertTrue(status("Sam").noMicrophone());
        run("tick");
        assertFalse(status("Sam").noMicrophone());
    }

    @Test
    void job5ManagerOpensFromPauseScreenAndFromItsKeyUnboundOnce() throws Exception {
        ExampleHost host = open("Ola", 0);
        assertInstanceOf(VoiceManagerScreen.class, host.client.field_1755);
        // The window width reads 960 while the manager is open and 480 after ESC closes it.
        assertEquals(960, host.client.method_22683().method_4486());
        run("key ESCAPE", "tick");
        assertNull(host.client.field_1755);
        assertEquals(480, host.client.method_22683().method_4486());
        // The manager key is found by its translation key, must start unbound, and must be saved
        // as unbound in options.txt before it is bound to M.
        class_304 key = class_304.ALL.stream().filter(k -> k.method_1431().equals("key.lorredor.manager")).findFirst().orElseThrow();
        int unbound = class_3675.field_16237.method_1444();
        assertEquals(unbound, key.boundCode());
        assertTrue(Files.readString(FabricLoader.getInstance().getGameDir().resolve("options.txt"))
                .contains("key_key.lorredor.manager:" + unbound));
        key.method_1422(class_3675.method_15985('M', 0));
        run("tick", "key M");
        assertInstanceOf(VoiceManagerScreen.class, host.client.field_1755);
    }

    @Test
    void job6DashboardMicrophoneCardTogglesAnalysisWithoutChatLine() throws Exception {
        run("connect Dee", "tick");
        LorreDorClient.setNoMicrophoneExemption(true);
        // The card at 300, 120 turns analysis back on by clearing the exemption, without the chat
        // line that key B prints.
        run("esc", "click 410 10", "click 300 120");
        assertFalse(LorreDorClient.hasNoMicrophoneExemption());
        assertFalse(status("Dee").noMicrophone());
        assertFalse(chat("Analyse des mots"));
    }

    @Test
    void job7AudioTabReplayGainExemptionAndDevices() throws Exception {
        // The shared host keeps preferences from earlier tests, so gain, device and exemption are
        // reset first.
        MicrophonePreferences.setNoMicrophone(false);
        MicrophonePreferences.setInputGain(1);
        MicrophonePreferences.setInputDevice("none");
        open("Ada", 1);
        run("click 300 198");
        assertEquals("Pas encore assez de son enregistré", LorreDorClient.audioTestStatus());
        // Each click steps the gain by 0.25: 1 + 0.25 = 1.25, then 1.25 − 0.25 − 0.25 = 0.75. The
        // saved microphone.json then holds 0.75.
        run("click 925 510");
        assertEquals(1.25F, LorreDorClient.inputGain());
        run("click 770 510", "click 770 510");
        assertEquals(0.75F, LorreDorClient.inputGain());
        assertTrue(config("microphone.json").contains("\"inputGain\": 0.75"));
        // These two clicks turn on the exemption, and the status reaches the server at once.
        run("click 935 228", "click 550 330");
        assertTrue(status("Ada").noMicrophone());
        run("click 300 285", "click 900 308");
        assertNotEquals("none", LorreDorClient.inputDevice());
    }

    @Test
    void job8RulesLockedForPlayersAppliedAndClampedForOperators() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("lorredor/manager-settings.json");
        open("Ned", 2);
        // A player without operator rights can press apply, but no settings file is written.
        run("click 300 150", "click 850 510");
        assertFalse(Files.exists(file));
        // Radius field: "32" becomes "200", sent as 128; the first toggle (blocks) goes off.
        ExampleHost host = open("Opal op", 2);
        run("click 300 115", "key BACKSPACE", "key BACKSPACE", "type 200", "click 300 150", "click 850 510");
        assertTrue(log("Opal", "Reglages enregistres"));
        assertTrue(config("manager-settings.json").contains("\"entityRadius\": 128"));
        run("tick", "click 60 100");
        // The default flags of 63 with bit 1 cleared give 62.
        assertEquals(62, ManagerClientState.settings().flags());
        // The dashboard's first effect marker turns from green to red.
        assertEquals(0xFFFF687F, host.render().getRGB(187, 227));
    }

    @Test
    void job9DictionarySearchAndOperatorAddsEditsDeletesAlias() {
        open("Dora op", 3);
        // The button at 890, 90 starts a new entry, 400, 260 is the alias field and 400, 365
        // saves. The tick lets the server's answer arrive.
        run("click 890 90", "click 400 260", "type zorglub", "click 400 365", "tick");
        assertTrue(ServerDictionary.json().contains("zorglub"));
        // Searching and clicking the first row loads the entry. One backspace and an "x" turn
        // "zorglub" into "zorglux", and the old alias must disappear.
        run("click 250 90", "type zorglub", "click 400 120", "click 400 260", "key BACKSPACE", "type x",
                "click 400 365", "tick");
        assertTrue(ServerDictionary.json().contains("zorglux"));
        assertFalse(ServerDictionary.json().contains("zorglub"));
        run("click 250 90", "type zorglux", "click 400 120", "click 550 365", "tick");
        assertFalse(ServerDictionary.json().contains("zorglux"));
    }

    @Test
    void job10TeamsCreateRowClickDeleteAndAcceptInvitation() {
        ExampleHost host = run("join Bob");
        open("Tia op", 4);
        // Online players sorted: Bob (selected), Tia.
        run("click 250 127", "type Ace", "click 250 150", "tick");
        assertEquals("Bob", String.join(",", host.server.method_3845().method_1153("Ace").method_1204()));
        // With the name field emptied, only the click on the team's row can name the team to delete.
        run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "click 400 230", "click 400 150");
        assertNull(host.server.method_3845().method_1153("Ace"));
        apply("Tia", "create", "Ace", "Bob");
        apply("Bob", "invite", "", "Tia");
        // After Bob invites Tia, the 20 ticks deliver the invitation to her client. The click at
        // 250, 127 then accepts it.
        run("tick 20", "click 250 127");
        assertTrue(host.server.method_3845().method_1153("Ace").method_1204().contains("Tia"));
    }

    @Test
    void job11TeamChatSendsWithButtonAndEnterListsMessagesAndPings() {
        // Plain /team commands build the team, and the click at 60, 290 opens tab 5 (100 + 38 ×
        // 5).
        run("join Max", "connect Cy op", "/team add Blu", "/team join Blu Cy", "/team join Blu Max", "tick 20",
                "esc", "click 410 10", "click 60 290");
        // 400, 514 focuses the message field, and the button at 900, 514 sends "salut". ENTER
        // sends "encore", and 260, 125 sends a ping that must be the latest one, of type DANGER.
        run("click 400 514", "type salut", "click 900 514", "type encore", "key ENTER", "click 260 125", "tick");
        assertTrue(log("Max", "salut"));
        assertTrue(log("Max", "encore"));
        assertTrue(ManagerClientState.teamMessages().stream().anyMatch(m -> m.message().equals("encore")));
        assertEquals("DANGER", ManagerClientState.activePings().getLast().type());
    }

    @Test
    void job12HistoryListsNewestFirst() {
        // The long phrase is added last. It must appear in the first row (y 79), and "a" moves to
        // the second row (y 112), too short to reach x 330.
        ManagerClientState.addHistory("a", "minecraft:stone");
        ManagerClientState.addHistory("une phrase longue entendue", "minecraft:sand");
        BufferedImage image = open("Hugo", 6).render();
        assertTrue(text(image, 79));
        assertFalse(text(image, 112));
    }

    /** Whether the history row at ry draws text between x 330 and 420 (only a long phrase reaches it). */
    static boolean text(BufferedImage image, int ry) {
        for (int x = 330; x < 420; x++) {
            for (int y = ry + 3; y < ry + 27; y++) {
                // Any pixel that differs from the row background counts as drawn text.
                if (image.getRGB(x, y) != 0xFF101726) return true;
            }
        }
        return false;
    }

    @Test
    void job13HudDrawsBasePingAndTeammateRows() {
        ExampleHost host = run("join Lu", "connect Hal op", "tick");
        BufferedImage without = host.render();
        apply("Hal", "create", "Hud", "Hal");
        apply("Hal", "join", "Hud", "Lu");
        apply("Hal", "upgrade", "Hud", "");
        apply("Hal", "ping", "", "RESSOURCE");
        run("tick 20");
        BufferedImage with = host.render();
        // Rows 16 px apart from y 218 (270 - 49 - 3): the base, the latest ping, the teammate.
        for (int y : new int[] {225, 209, 193}) {
            int row = y;
            // Each row must differ somewhere across the 480 px width from the frame rendered
            // before the team existed.
            assertTrue(java.util.stream.IntStream.range(0, 480).anyMatch(x -> with.getRGB(x, row) != without.getRGB(x, row)));
        }
    }

    @Test
    void job14LeavingClearsAdminDictionaryAndTeams() {
        // Set on the server before the operator connects, so the dictionary is sent along with
        // teams and manage rights.
        ServerDictionary.replaceFromJson("[{\"alias\":\"partir\",\"type\":\"block\",\"id\":\"minecraft:stone\"}]");
        run("connect Lea op", "/team add Gone", "tick 20");
        assertTrue(ManagerClientState.canManage());
        assertFalse(ManagerClientState.dictionaryEntries().isEmpty());
        assertFalse(ManagerClientState.teams().isEmpty());
        // Leaving must clear manage rights, dictionary entries and teams from the client state.
        run("leave");
        assertFalse(ManagerClientState.canManage());
        assertTrue(ManagerClientState.dictionaryEntries().isEmpty());
        assertTrue(ManagerClientState.teams().isEmpty());
    }
}
