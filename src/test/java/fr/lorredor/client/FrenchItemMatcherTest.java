/*
 * Tests the French item matcher and the voice recognition service's handling of recognised text,
 * using one shared host in which Alice has connected and a tick has run. Each test builds a fresh
 * matcher from the host client, so an alias added in one test never reaches the other. The
 * manager's history is shared static state, so it is checked by its size before and after.
 */
package fr.lorredor.client;

import static org.junit.jupiter.api.Assertions.*;

import examplehost.ExampleHost;
import fr.lorredor.TestHost;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

class FrenchItemMatcherTest {
    static final ExampleHost HOST = TestHost.run("connect Alice op", "tick");

    static FrenchItemMatcher matcher() {
        FrenchItemMatcher matcher = new FrenchItemMatcher();
        matcher.rebuild(HOST.client);
        return matcher;
    }

    static String match(FrenchItemMatcher matcher, String text) {
        // Turns a match into "type:id", or "none" when nothing matched, so each check compares a
        // single string.
        return matcher.match(text).map(m -> m.type() + ":" + m.id()).orElse("none");
    }

    @Test
    void recognisedTextReachesServerHistoryAndActionBar() throws Exception {
        var service = new VoiceRecognitionService(HOST.client, matcher(), Path.of("no-model"));
        // handleResult is reached by reflection so that text can be fed in directly without any
        // audio or speech model.
        Method handle = VoiceRecognitionService.class.getDeclaredMethod("handleResult", String.class, boolean.class);
        handle.setAccessible(true);
        int before = ManagerClientState.history().size();
        handle.invoke(service, "une bûche de chêne", true);
        handle.invoke(service, "une bûche de chêne", false); // same target within 2 s: ignored
        // One more tick runs the host so that what the service sent reaches Alice's log before the
        // checks.
        TestHost.run("tick");
        assertTrue(HOST.player("Alice").log.stream().anyMatch(l ->
                l.startsWith("[Alice chat] §d[Voix] §f« une bûche de chêne » -> block:minecraft:oak_log")));
        // Only one entry is added because the second call named the same target within the
        // two-second window.
        assertEquals(before + 1, ManagerClientState.history().size());
        assertEquals("Bûche de chêne → block:minecraft:oak_log", ManagerClientState.history().get(0).target());
        assertTrue(HOST.client.field_1724.log.stream().anyMatch(l -> l.contains("action bar") && l.contains("Entendu : « une bûche de chêne »")));
    }

    @Test
    void matchingRules() {
        FrenchItemMatcher matcher = matcher();
        assertEquals("block:minecraft:oak_log", match(matcher, "BUCHE DE CHENE")); // accents, case, longest over "bûche"
        assertEquals("block:minecraft:cobblestone", match(matcher, "de la pierre taillée"));
        assertEquals("family:lorredor:logs", match(matcher, "du bois"));
        assertEquals("none", match(matcher, "un beau litre de sables")); // eau, lit, sable: whole words only
        // The next check expects this alias to win, although the longer built-in name "pierre
        // taillée" also occurs in that text.
        matcher.setCustomAliases(List.of(new ManagerClientState.DictionaryEntry("caillou", "block", "minecraft:stone")), HOST.client);
        assertEquals("block:minecraft:stone", match(matcher, "caillou de pierre taillée"));
    }
}
