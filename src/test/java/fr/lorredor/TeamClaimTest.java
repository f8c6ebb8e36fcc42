/*
 * Tests team roles and claim upgrades against one shared host with seven players. op() sends an
 * action through the client as the operator "Op", so its reply only reaches Op's log. as() calls
 * TeamManager.apply directly for any actor and returns the result for inspection. Roles are read
 * with TeamClaimManager.role and claims with snapshot(team).base() and claimTeamAt. load()
 * re-reads the saved claim state so the test can compare it.
 */
package fr.lorredor;

import static org.junit.jupiter.api.Assertions.*;

import examplehost.ExampleHost;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.team.TeamClaimManager;
import fr.lorredor.team.TeamManager;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

class TeamClaimTest {
    /**
     * Built once for the class, so every player has joined before any test runs. The two tests use
     * different team names because teams persist between them.
     */
    static final ExampleHost H = TestHost.run("connect Op op", "join Lea", "join Max", "join Ana", "join Bo", "join Cy", "join Dan");

    /** The op's action through the client connection, as the manager screen sends it. */
    static void op(String action, String team, String player) {
        ClientPlayNetworking.send(new TeamActionPayload(action, team, player));
    }

    static TeamManager.ActionResult as(String actor, String action, String team, String player) {
        return TeamManager.apply(H.server, H.player(actor), new TeamActionPayload(action, team, player));
    }

    @Test
    void leaderAndOfficers() {
        op("create", "Red", "Lea");
        op("join", "Red", "Max");
        var inv = H.player("Lea").method_31548();
        String items = "";
        // Collecting every slot's text lets one contains() check find the custom names of both
        // items given on creation.
        for (int i = 0; i < inv.method_5439(); i++) items += inv.method_5438(i) + ";";
        assertTrue(items.contains("\"Detecteur de bases\"") && items.contains("\"Radio de base\""), items);
        assertEquals("CHEF", TeamClaimManager.role("Red", "Lea"));

        assertFalse(as("Max", "officer", "", "Max").success());
        // The leader may name the member in lower case, and the role still lands on Max.
        assertTrue(as("Lea", "officer", "", "max").success());
        assertEquals("OFFICIER", TeamClaimManager.role("Red", "Max"));
        // Op is not in Red, so Op names the team. Applying "officer" to someone who is already an
        // officer turns them back into a member.
        assertEquals("Max redevient membre", as("Op", "officer", "Red", "Max").message());
        assertEquals("MEMBRE", TeamClaimManager.role("Red", "Max"));
        assertEquals("Le chef ne peut pas devenir officier", as("Op", "officer", "Red", "Lea").message());

        op("leave", "", "Lea");
        assertTrue(H.player("Op").log.getLast().contains("Designez d'abord un nouveau chef"), H.player("Op").log.getLast());
        assertEquals("Red", H.player("Lea").method_5781().method_1197());
    }

    @Test
    void upgradeClaimTeamAtAndReload() {
        op("create", "Up1", "Ana");
        op("join", "Up1", "Bo");
        op("join", "Up1", "Cy");
        as("Ana", "officer", "", "Cy");
        op("create", "Up2", "Dan");
        // Ana, leader of Up1, stands in chunk 6. Cy, Up1's officer, stands far away at 500, 70,
        // 500. Dan, leader of Up2, stands in chunk 10 (160 / 16).
        TestHost.run("as Ana tp 100 64 100", "as Cy tp 500 70 500", "as Dan tp 160 64 100");

        assertEquals("Equipe introuvable", as("Op", "upgrade", "Vert", "").message());
        assertNull(TeamClaimManager.snapshot("Vert").base());
        assertEquals("Seul un chef ou officier peut ameliorer le claim", as("Bo", "upgrade", "", "").message());
        assertNull(TeamClaimManager.snapshot("Up1").base());
        // Level 1 claims a radius of one chunk around Ana's chunk, 3 × 3 = 9 chunks, with the base
        // at her position.
        assertEquals("Claim niveau 1 · 9 chunks", as("Ana", "upgrade", "", "").message());
        assertEquals(new TeamClaimManager.Base("minecraft:overworld", 100, 64, 100, 1), TeamClaimManager.snapshot("Up1").base());
        // Cy's upgrade from 500, 70, 500 and Op's upgrade both leave the base at 100, 64, 100 and
        // only raise the level, to 3.
        assertTrue(as("Cy", "upgrade", "", "").success());
        op("upgrade", "Up1", "");
        assertEquals(new TeamClaimManager.Base("minecraft:overworld", 100, 64, 100, 3), TeamClaimManager.snapshot("Up1").base());

        // Up1 covers chunks 3..9; a radius-1 claim centred on chunk 10 would reach chunk 9.
        assertEquals("Ce claim chevaucherait celui d'une autre equipe", as("Dan", "upgrade", "", "").message());
        assertNull(TeamClaimManager.snapshot("Up2").base());
        TestHost.run("as Dan tp 176 64 100");
        // At 176, Dan is in chunk 11, and radius 1 spans chunks 10..12, which no longer touches
        // chunk 9.
        assertTrue(as("Dan", "upgrade", "", "").success());
        // Dan sees his own base, not where Up1's base and members are.
        String danState = TeamManager.stateJson(H.server, H.player("Dan"));
        assertTrue(danState.contains("\"x\":176,"), danState);
        assertFalse(danState.contains("\"x\":100"), danState);

        var overworld = H.server.method_30002();
        // Worked cases: x 159 is chunk 9 and z 48 is chunk 3, both inside Up1's 3..9. x 160 is
        // chunk 10, inside Up2. z 160 is chunk 10, outside Up1. The y value plays no part, and
        // another dimension at Up1's own coordinates matches no team.
        assertEquals("Up1", TeamClaimManager.claimTeamAt(overworld, new class_2338(159, 0, 48)));
        assertEquals("Up2", TeamClaimManager.claimTeamAt(overworld, new class_2338(160, 0, 100)));
        assertEquals("", TeamClaimManager.claimTeamAt(overworld, new class_2338(100, 64, 160)));
        assertEquals("", TeamClaimManager.claimTeamAt(H.server.method_3847(class_1937.field_25180), new class_2338(100, 64, 100)));

        var before = TeamClaimManager.snapshot("Up1");
        TeamClaimManager.load();
        assertEquals(before, TeamClaimManager.snapshot("Up1"));
        assertEquals(java.util.List.of("Cy"), before.officers());
        assertEquals("Ana", before.leaderName());
    }
}
