/*
 * Holds the client's copy of what the server syncs, in static fields, plus chat, ping and
 * recognition logs kept for the session only. updateDictionary and updateTeams parse the JSON from
 * sync payloads into immutable record lists and assign each list only after it is fully built. The
 * dictionary helpers work the other way: they build a new JSON array from the current entries for
 * sending, and leave the local dictionary as it is. Chat and history are capped lists, and each
 * ping carries a deadline that is checked only when activePings is read.
 */
package fr.lorredor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lorredor.network.ManagerSettingsPayload;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server last told this client: settings, admin right, custom dictionary, teams, team
 * chat and pings, plus the session's recognition history. Written on the client thread (receivers
 * run through client.execute) and read by the screen and the HUD; every list returned is a copy.
 */
public final class ManagerClientState {
    public record DictionaryEntry(String alias, String type, String id) {}
    /**
     * base is null when the JSON has no "base" object, and onlineMembers lists only the members
     * the server sent with a position and health.
     */
    public record TeamEntry(String name, List<String> members, String leader, String voiceMode,
            List<String> officers, List<OnlineMember> onlineMembers, BaseEntry base) {}
    public record OnlineMember(String name, String dimension, double x, double y, double z, float health) {}
    public record BaseEntry(String dimension, int x, int y, int z, int radius, int chunks) {}
    public record InviteEntry(String team, String from) {}
    public record TeamMessageEntry(String time, String sender, String message) {}
    public record PingEntry(String type, String sender, String dimension, int x, int y, int z) {}
    public record HistoryEntry(String time, String heard, String target) {}

    /**
     * expiresAt is a System.currentTimeMillis deadline; activePings drops the ping once the clock
     * reaches it.
     */
    private record TimedPing(PingEntry ping, long expiresAt) {}

    /**
     * Hour and minute on a 24-hour clock, so a message at 14:07:59 is stamped "14:07"; entries
     * carry no date.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Caps applied on each add: chat drops its oldest message past 100, and history drops its
     * oldest recognition past 50.
     */
    private static final int MAX_MESSAGES = 100;
    private static final int MAX_HISTORY = 50;

    /**
     * Used until the first settings payload arrives; the four numbers fill entityRadius,
     * hostileSpawnCount, chunkRadius and flags, in that order.
     */
    private static ManagerSettingsPayload settings = new ManagerSettingsPayload(32, 5, 2, 63);
    private static boolean canManage;
    private static List<DictionaryEntry> dictionary = List.of();
    private static List<TeamEntry> teams = List.of();
    private static List<String> onlinePlayers = List.of();
    private static String viewerName = "";
    private static String viewerTeam = "";
    /**
     * updateTeams restores this value before parsing, so a payload that is not an object leaves
     * the viewer with it.
     */
    private static String viewerRole = "SANS_EQUIPE";
    private static InviteEntry invite;
    private static final List<TeamMessageEntry> MESSAGES = new ArrayList<>();
    private static final List<TimedPing> PINGS = new ArrayList<>();
    private static final List<HistoryEntry> HISTORY = new ArrayList<>();

    private ManagerClientState() {}

    public static ManagerSettingsPayload settings() {
        return settings;
    }

    public static void updateSettings(ManagerSettingsPayload payload) {
        settings = payload;
    }

    public static boolean canManage() {
        return canManage;
    }

    public static void updateAdmin(boolean value) {
        canManage = value;
    }

    /** Takes the array written by ServerDictionary.json(). */
    public static void updateDictionary(String json) {
        List<DictionaryEntry> entries = new ArrayList<>();
        // Text that is not an array, or an element that is not an object, throws here; the old
        // dictionary stays because it is assigned only after the loop.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject object = element.getAsJsonObject();
            entries.add(new DictionaryEntry(string(object, "alias"), string(object, "type"), string(object, "id")));
        }
        dictionary = List.copyOf(entries);
    }

    public static List<DictionaryEntry> dictionaryEntries() {
        return dictionary;
    }

    public static String dictionaryJsonWithout(String alias) {
        // Drops every entry whose alias is exactly equal, case-sensitive, and returns the JSON of
        // the rest.
        return dictionaryJson(dictionary.stream().filter(entry -> !entry.alias().equals(alias)).toList());
    }

    /** Replaces the entry named originalAlias, or appends the new one when originalAlias is blank. */
    public static String dictionaryJsonWithUpsert(String originalAlias, String alias, String type, String id) {
        DictionaryEntry updated = new DictionaryEntry(alias, type, id);
        List<DictionaryEntry> entries = new ArrayList<>(dictionary);
        if (originalAlias.isBlank()) {
            entries.add(updated);
        } else {
            // Every entry whose alias is originalAlias is replaced; if none matches, nothing is
            // added and the JSON equals the current dictionary. Example: entries [pio, epee] with
            // originalAlias "pio" give [updated, epee].
            entries.replaceAll(entry -> entry.alias().equals(originalAlias) ? updated : entry);
        }
        return dictionaryJson(entries);
    }

    /**
     * Writes the same three keys that updateDictionary reads, so its output parses back into equal
     * entries.
     */
    private static String dictionaryJson(List<DictionaryEntry> entries) {
        JsonArray array = new JsonArray();
        for (DictionaryEntry entry : entries) {
            JsonObject object = new JsonObject();
            object.addProperty("alias", entry.alias());
            object.addProperty("type", entry.type());
            object.addProperty("id", entry.id());
            array.add(object);
        }
        return array.toString();
    }

    /** Takes TeamManager.stateJson; anything else, such as "[]" on disconnect, clears the team state. */
    public static void updateTeams(String json) {
        // Everything is cleared before parsing. If a required array such as "teams" is absent,
        // getAsJsonArray returns null and the loop throws, which leaves this cleared state because
        // teams is assigned only at the end.
        teams = List.of();
        onlinePlayers = List.of();
        viewerName = "";
        viewerTeam = "";
        viewerRole = "SANS_EQUIPE";
        invite = null;
        JsonElement parsed = JsonParser.parseString(json);
        if (!parsed.isJsonObject()) {
            return;
        }
        JsonObject root = parsed.getAsJsonObject();
        List<TeamEntry> parsedTeams = new ArrayList<>();
        for (JsonElement element : root.getAsJsonArray("teams")) {
            JsonObject team = element.getAsJsonObject();
            List<OnlineMember> online = new ArrayList<>();
            // Numbers are read with get(...), so a missing x, y, z or health throws instead of
            // defaulting the way string() does.
            for (JsonElement member : team.getAsJsonArray("online_members")) {
                JsonObject m = member.getAsJsonObject();
                online.add(new OnlineMember(string(m, "name"), string(m, "dimension"), m.get("x").getAsDouble(),
                        m.get("y").getAsDouble(), m.get("z").getAsDouble(), m.get("health").getAsFloat()));
            }
            // "base" is absent while the team has no claimed base.
            JsonObject b = team.getAsJsonObject("base");
            BaseEntry base = b == null ? null : new BaseEntry(string(b, "dimension"), b.get("x").getAsInt(),
                    b.get("y").getAsInt(), b.get("z").getAsInt(), b.get("radius").getAsInt(), b.get("chunks").getAsInt());
            parsedTeams.add(new TeamEntry(string(team, "name"), strings(team.getAsJsonArray("members")),
                    string(team, "leader"), string(team, "voice_mode"), strings(team.getAsJsonArray("officers")),
                    List.copyOf(online), base));
        }
        teams = List.copyOf(parsedTeams);
        // Set after teams, so a missing "online_players" array throws in strings() with teams
        // already filled.
        onlinePlayers = strings(root.getAsJsonArray("online_players"));
        viewerName = string(root, "viewer_name");
        viewerTeam = string(root, "viewer_team");
        viewerRole = string(root, "viewer_role");
        JsonObject i = root.getAsJsonObject("invite");
        invite = i == null ? null : new InviteEntry(string(i, "team"), string(i, "from"));
    }

    public static List<TeamEntry> teams() {
        return teams;
    }

    public static List<String> onlinePlayers() {
        return onlinePlayers;
    }

    public static String viewerName() {
        return viewerName;
    }

    public static String viewerTeam() {
        return viewerTeam;
    }

    public static String viewerRole() {
        return viewerRole;
    }

    public static InviteEntry invite() {
        return invite;
    }

    public static TeamEntry teamForPlayer(String name) {
        // First team whose member list contains the exact name, case-sensitive, or null when none
        // does.
        return teams.stream().filter(team -> team.members().contains(name)).findFirst().orElse(null);
    }

    public static void addTeamMessage(String sender, String message) {
        MESSAGES.add(new TeamMessageEntry(now(), sender, message));
        // This runs on every add, so the list exceeds the cap by at most one, and removing the
        // first, oldest entry keeps exactly the 100 newest.
        if (MESSAGES.size() > MAX_MESSAGES) {
            MESSAGES.removeFirst();
        }
    }

    /** Oldest first. */
    public static List<TeamMessageEntry> teamMessages() {
        return List.copyOf(MESSAGES);
    }

    /** Takes the object written by TeamPingManager.broadcast; it lasts its "duration" seconds. */
    public static void addPing(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        PingEntry ping = new PingEntry(string(o, "type"), string(o, "sender"), string(o, "dimension"),
                o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt());
        // "duration" is in seconds; the 1000L factor makes the product a long, so it cannot
        // overflow an int. A ping of duration 5 received at t ms expires at t + 5000.
        PINGS.add(new TimedPing(ping, System.currentTimeMillis() + o.get("duration").getAsInt() * 1000L));
    }

    /** The pings whose duration has not elapsed, oldest first. */
    public static List<PingEntry> activePings() {
        long now = System.currentTimeMillis();
        // Expired pings are pruned here, on read, rather than on a timer; a ping that expires
        // exactly at now is already dropped.
        PINGS.removeIf(ping -> ping.expiresAt() <= now);
        return PINGS.stream().map(TimedPing::ping).toList();
    }

    public static void addHistory(String heard, String target) {
        // The newest entry goes in front, so the trim removes the last, oldest entry.
        HISTORY.addFirst(new HistoryEntry(now(), heard, target));
        if (HISTORY.size() > MAX_HISTORY) {
            HISTORY.removeLast();
        }
    }

    /** Newest first. */
    public static List<HistoryEntry> history() {
        return List.copyOf(HISTORY);
    }

    private static String now() {
        return LocalTime.now().format(TIME);
    }

    // A missing or null value (a team without a leader) reads as "".
    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        // A missing array reaches here as null and throws, which aborts the rest of updateTeams.
        array.forEach(value -> values.add(value.getAsString()));
        return List.copyOf(values);
    }
}
