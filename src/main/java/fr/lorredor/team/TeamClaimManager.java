/*
 * Keeps one immutable snapshot per team in a map that load() fills from team-claims.json, and
 * every change rewrites the whole file through save. A change never edits a snapshot; it builds a
 * new one from the old and replaces it in the map. Leader and officer checks compare names
 * ignoring case. A base claims the square of chunks within its radius of the base's chunk.
 * upgradeClaim places or widens that square and refuses any overlap with another team, and
 * claimTeamAt finds the team whose square covers a position.
 */
package fr.lorredor.team;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Per-team leader, officers, voice mode and base claim, kept by team name and stored as JSON in
 * the config directory. Every public method that reads or changes the state is synchronized on the class.
 */
public final class TeamClaimManager {
    public record Base(String dimension, int x, int y, int z, int radius) {}
    public record TeamSnapshot(String leaderName, String voiceMode, List<String> officers, Base base) {}
    public record UpgradeResult(boolean success, String message) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Returned for unknown teams: no leader, OPEN voice, no officers and no base; snapshot itself
     * never stores it.
     */
    private static final TeamSnapshot EMPTY = new TeamSnapshot("", "OPEN", List.of(), null);
    private static final Map<String, TeamSnapshot> TEAMS = new HashMap<>();
    private static Path file;

    private TeamClaimManager() {}

    public static synchronized void load() {
        file = FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve("team-claims.json");
        TEAMS.clear();
        try {
            // A missing file leaves the map empty. A malformed file is swallowed and also gives an
            // empty map, which the next change writes over the file.
            if (Files.isRegularFile(file)) {
                Map<String, TeamSnapshot> saved = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, TeamSnapshot>>() {}.getType());
                // fromJson returns null for an empty file.
                if (saved != null) TEAMS.putAll(saved);
            }
        } catch (Exception ignored) {
            TEAMS.clear();
        }
    }

    public static synchronized TeamSnapshot snapshot(String team) {
        // Unknown teams read as EMPTY rather than null, so callers can use the accessors directly.
        return TEAMS.getOrDefault(team, EMPTY);
    }

    public static int claimChunkCount(int radius) {
        // The side length is 2r+1, squared: radius 1 gives 9 chunks and radius 2 gives 25.
        return (2 * radius + 1) * (2 * radius + 1);
    }

    public static synchronized String role(String team, String name) {
        TeamSnapshot snapshot = snapshot(team);
        // Leader takes precedence over officer. Any other name, even one outside the team, gets
        // MEMBRE, because membership is not checked here.
        if (snapshot.leaderName().equalsIgnoreCase(name)) return "CHEF";
        return isOfficer(snapshot, name) ? "OFFICIER" : "MEMBRE";
    }

    public static void notifyTeam(MinecraftServer server, String team, String message) {
        class_268 scoreboardTeam = server.method_3845().method_1153(team);
        // An unknown scoreboard team sends nothing, and members for whom the player lookup returns
        // null are skipped.
        if (scoreboardTeam == null) return;
        for (String member : scoreboardTeam.method_1204()) {
            class_3222 player = server.method_3760().method_14566(member);
            if (player != null) {
                player.method_7353(class_2561.method_43470(message), false);
            }
        }
    }

    public static void setLeader(MinecraftServer server, String team, class_3222 player) {
        String name = player.method_7334().getName();
        // Only the map update holds the lock; the item grants after it run outside the lock. The
        // new leader is taken off the officer list, and the previous leader gets no role back, so
        // role() then reports them as MEMBRE.
        synchronized (TeamClaimManager.class) {
            TeamSnapshot snapshot = snapshot(team);
            put(team, new TeamSnapshot(name, snapshot.voiceMode(), without(snapshot.officers(), name), snapshot.base()));
        }
        BaseScanner.giveScanner(player, team);
        TeamRadio.giveRadio(player, team);
    }

    public static synchronized void removeTeam(String team) {
        // Saves only when something was removed.
        if (TEAMS.remove(team) != null) save();
    }

    public static synchronized boolean isLeader(String team, class_3222 player) {
        return snapshot(team).leaderName().equalsIgnoreCase(player.method_7334().getName());
    }

    public static synchronized boolean canManageMembers(String team, class_3222 player) {
        return isLeader(team, player) || isOfficer(snapshot(team), player.method_7334().getName());
    }

    public static synchronized void removeOfficer(String team, String name) {
        TeamSnapshot snapshot = snapshot(team);
        // Skips the put, and with it the file rewrite, when the name is not an officer.
        if (isOfficer(snapshot, name)) {
            put(team, new TeamSnapshot(snapshot.leaderName(), snapshot.voiceMode(), without(snapshot.officers(), name), snapshot.base()));
        }
    }

    /** Returns true when the member was promoted, false when demoted. */
    public static synchronized boolean toggleOfficer(String team, String name) {
        TeamSnapshot snapshot = snapshot(team);
        boolean promote = !isOfficer(snapshot, name);
        // without() copies the list and drops every case variant of the name, so a promotion adds
        // the name once and a demotion removes all spellings. Example: officers [Alex] toggled
        // with alex gives [] and returns false.
        List<String> officers = without(snapshot.officers(), name);
        if (promote) officers.add(name);
        put(team, new TeamSnapshot(snapshot.leaderName(), snapshot.voiceMode(), officers, snapshot.base()));
        return promote;
    }

    public static synchronized void setVoiceMode(String team, String mode) {
        TeamSnapshot snapshot = snapshot(team);
        // The mode is stored unchecked; the voice plugin's groupType treats anything other than
        // OPEN or ISOLATED as no group.
        put(team, new TeamSnapshot(snapshot.leaderName(), mode, snapshot.officers(), snapshot.base()));
    }

    public static synchronized UpgradeResult upgradeClaim(class_3222 actor, String team) {
        if (actor.method_5682().method_3845().method_1153(team) == null) {
            return new UpgradeResult(false, "Equipe introuvable");
        }
        TeamSnapshot snapshot = snapshot(team);
        String name = actor.method_7334().getName();
        // Leaders and officers pass by name; anyone else needs actor.method_5687(2) to be true.
        if (!snapshot.leaderName().equalsIgnoreCase(name) && !isOfficer(snapshot, name) && !actor.method_5687(2)) {
            return new UpgradeResult(false, "Seul un chef ou officier peut ameliorer le claim");
        }
        Base old = snapshot.base();
        class_2338 pos = actor.method_24515();
        // The first upgrade places the base where the actor stands; later ones only widen it.
        Base base = old == null
                ? new Base(dimension(actor.method_51469()), pos.method_10263(), pos.method_10264(), pos.method_10260(), 1)
                : new Base(old.dimension(), old.x(), old.y(), old.z(), old.radius() + 1);
        for (Map.Entry<String, TeamSnapshot> other : TEAMS.entrySet()) {
            Base claim = other.getValue().base();
            // Widening the other claim by the new radius and testing the new centre chunk is the
            // same as asking whether the two squares overlap. Example: centres at chunks 0 and 5
            // with radius 2 each are 5 apart, which is above 4, so they pass; centres 4 apart
            // share chunk 2 and are refused. The team's own old base is skipped, so it may grow
            // over itself.
            if (!other.getKey().equals(team) && claim != null && claim.dimension().equals(base.dimension())
                    && covers(claim, base.radius(), base.x() >> 4, base.z() >> 4)) {
                return new UpgradeResult(false, "Ce claim chevaucherait celui d'une autre equipe");
            }
        }
        put(team, new TeamSnapshot(snapshot.leaderName(), snapshot.voiceMode(), snapshot.officers(), base));
        return new UpgradeResult(true, "Claim niveau " + base.radius() + " · " + claimChunkCount(base.radius()) + " chunks");
    }

    /** The team whose claim covers the chunk of pos in that world's dimension, else "". */
    public static synchronized String claimTeamAt(class_1937 world, class_2338 pos) {
        String dimension = dimension(world);
        for (Map.Entry<String, TeamSnapshot> entry : TEAMS.entrySet()) {
            Base claim = entry.getValue().base();
            // Margin 0 tests the claim square itself. Example: a base at block x 100 (chunk 6)
            // with radius 1 covers chunks 5 to 7, so block 80 (chunk 5) is claimed and block 128
            // (chunk 8) is not.
            if (claim != null && claim.dimension().equals(dimension)
                    && covers(claim, 0, pos.method_10263() >> 4, pos.method_10260() >> 4)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /** True when the claim's chunk square overlaps the square of chunks within margin of (chunkX, chunkZ). */
    private static boolean covers(Base claim, int margin, int chunkX, int chunkZ) {
        int reach = claim.radius() + margin;
        // The shift floors toward negative infinity, so block -1 lies in chunk -1, not chunk 0;
        // both bounds are inclusive.
        return Math.abs((claim.x() >> 4) - chunkX) <= reach && Math.abs((claim.z() >> 4) - chunkZ) <= reach;
    }

    private static String dimension(class_1937 world) {
        // Used both to store a base's dimension and to test it, so the two strings match only when
        // both come from this same method.
        return world.method_27983().method_29177().toString();
    }

    private static boolean isOfficer(TeamSnapshot snapshot, String name) {
        return snapshot.officers().stream().anyMatch(officer -> officer.equalsIgnoreCase(name));
    }

    private static List<String> without(List<String> officers, String name) {
        List<String> result = new ArrayList<>(officers);
        // Returns a new mutable list, which toggleOfficer relies on when it adds to it.
        result.removeIf(officer -> officer.equalsIgnoreCase(name));
        return result;
    }

    private static void put(String team, TeamSnapshot snapshot) {
        // Every change rewrites the whole file; if the write fails, save throws
        // UncheckedIOException after the map has already been changed.
        TEAMS.put(team, snapshot);
        save();
    }

    /** Does nothing until load() has set the file path. */
    private static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(TEAMS) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
