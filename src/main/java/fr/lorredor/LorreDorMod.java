/*
 * Sets up the server side of the mod. onInitialize registers every payload type in both
 * directions, loads the dictionary, manager settings and team claims, and starts the team helpers.
 * It then installs the packet receivers, the join and disconnect hooks and a tick hook. Team,
 * dictionary and settings requests answer the sender in chat through reply, then push fresh state
 * through send, sendToAll or sendTeamStates. The receivers and hooks share two static values: the
 * current settings, kept in a JSON config file, and the MICROPHONES map, which client reports fill
 * and the once-a-second trap check reads.
 */
package fr.lorredor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.lorredor.dictionary.ServerDictionary;
import fr.lorredor.network.AdminStatePayload;
import fr.lorredor.network.DictionarySyncPayload;
import fr.lorredor.network.DictionaryUpdatePayload;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.MicrophoneStatusPayload;
import fr.lorredor.network.SpokenItemPayload;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.network.TeamChatPayload;
import fr.lorredor.network.TeamPingPayload;
import fr.lorredor.network.TeamStatePayload;
import fr.lorredor.team.BaseScanner;
import fr.lorredor.team.TeamChatManager;
import fr.lorredor.team.TeamClaimManager;
import fr.lorredor.team.TeamManager;
import fr.lorredor.team.TeamRadio;
import fr.lorredor.voice.VoixVoiceChatPlugin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** Server start: payload types, receivers, join and once-a-second updates, the manager settings. */
public final class LorreDorMod implements ModInitializer {
    /**
     * Pretty-printed, so the file written by saveSettings stays readable; the same instance parses
     * it back in loadSettings.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Each player's last reported microphone status, forgotten on disconnect. */
    private static final Map<UUID, MicrophoneStatusPayload> MICROPHONES = new ConcurrentHashMap<>();
    /**
     * Used until loadSettings finds a file. Going by the constructor call in the settings
     * receiver, the defaults are entity radius 32, hostile spawn count 5, chunk radius 2 and flags
     * 63. The flag values VoiceEffects tests are 1, 2, 4, 8, 16 and 32, and 63 is their sum.
     */
    private static ManagerSettingsPayload settings = new ManagerSettingsPayload(32, 5, 2, 63);
    /**
     * Only loadSettings sets this, so saveSettings depends on loadSettings having run first, which
     * onInitialize ensures.
     */
    private static Path settingsFile;
    private int ticks;

    @Override
    public void onInitialize() {
        // A payload type must be registered before its receiver is installed or any payload of
        // that type is sent. Ids appear in both lists where the same record travels both ways.
        PayloadTypeRegistry.playC2S().register(SpokenItemPayload.ID, SpokenItemPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(MicrophoneStatusPayload.ID, MicrophoneStatusPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ManagerSettingsPayload.ID, ManagerSettingsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DictionaryUpdatePayload.ID, DictionaryUpdatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TeamActionPayload.ID, TeamActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TeamChatPayload.ID, TeamChatPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MicrophoneStatusPayload.ID, MicrophoneStatusPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ManagerSettingsPayload.ID, ManagerSettingsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AdminStatePayload.ID, AdminStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DictionarySyncPayload.ID, DictionarySyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TeamStatePayload.ID, TeamStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TeamChatPayload.ID, TeamChatPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TeamPingPayload.ID, TeamPingPayload.CODEC);

        // Loaded before any receiver or join hook exists, so the first join and the first request
        // already see the stored dictionary, settings and claims.
        ServerDictionary.load();
        loadSettings();
        TeamClaimManager.load();
        TeamChatManager.initialize();
        BaseScanner.initialize();
        TeamRadio.initialize();

        // Every team action, whether it succeeds or fails, is answered to its sender. A full team
        // state push and a voice group resync follow, so clients and voice groups reflect whatever
        // the action changed.
        ServerPlayNetworking.registerGlobalReceiver(TeamActionPayload.ID, (payload, context) -> {
            TeamManager.ActionResult result = TeamManager.apply(context.server(), context.player(), payload);
            reply(context.player(), result.message(), result.success());
            sendTeamStates(context.server());
            VoixVoiceChatPlugin.syncTeams(context.server());
        });
        ServerPlayNetworking.registerGlobalReceiver(TeamChatPayload.ID,
                (payload, context) -> TeamChatManager.sendToTeam(context.player(), payload.message()));
        // Operator only: a non-operator gets the refusal from isOperator and nothing else happens.
        // A successful update is broadcast to every player, not just the editor, while a failed
        // one only tells the sender why.
        ServerPlayNetworking.registerGlobalReceiver(DictionaryUpdatePayload.ID, (payload, context) -> {
            if (!isOperator(context.server(), context.player())) {
                return;
            }
            ServerDictionary.UpdateResult result = ServerDictionary.replaceFromJson(payload.json());
            reply(context.player(), result.message(), result.success());
            if (result.success()) {
                sendToAll(context.server(), new DictionarySyncPayload(ServerDictionary.json()));
            }
        });
        // Out-of-range values are clamped, not refused. A requested entity radius of 200 becomes
        // min(128, 200) = 128, and a chunk radius of -3 becomes max(0, -3) = 0. The flags pass
        // through as sent.
        ServerPlayNetworking.registerGlobalReceiver(ManagerSettingsPayload.ID, (payload, context) -> {
            if (!isOperator(context.server(), context.player())) {
                return;
            }
            // The same ranges as the rules tab: radius 4–128, spawns 1–20, chunks 0–6.
            settings = new ManagerSettingsPayload(Math.max(4, Math.min(128, payload.entityRadius())),
                    Math.max(1, Math.min(20, payload.hostileSpawnCount())),
                    Math.max(0, Math.min(6, payload.chunkRadius())), payload.flags());
            // The clamped values are written to disk before anyone is told, so a restart reloads
            // them through loadSettings.
            saveSettings();
            reply(context.player(), "Reglages enregistres", true);
            sendToAll(context.server(), settings);
        });
        // Keyed by the player's UUID. Each report replaces the previous one, and only the latest
        // is read by the trap check.
        ServerPlayNetworking.registerGlobalReceiver(MicrophoneStatusPayload.ID,
                (payload, context) -> MICROPHONES.put(context.player().method_5667(), payload));
        ServerPlayNetworking.registerGlobalReceiver(SpokenItemPayload.ID,
                (payload, context) -> VoiceEffects.apply(context.player(), payload, settings));

        // The joining player learns their operator state, then gets the settings and the
        // dictionary. Team state then goes to every online player, not just the newcomer, and the
        // voice groups are resynced.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            send(player, new AdminStatePayload(isOperatorQuiet(server, player)));
            send(player, settings);
            send(player, new DictionarySyncPayload(ServerDictionary.json()));
            // The content is unused: the client answers with its own status.
            send(player, new MicrophoneStatusPayload(false, false));
            sendTeamStates(server);
            VoixVoiceChatPlugin.syncTeams(server);
        });
        // With the entry gone, a player who rejoins is skipped by the traps until their client
        // reports again.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> MICROPHONES.remove(handler.method_32311().method_5667()));
        // Runs at the end of every server tick. The pre-increment lets ticks 20, 40, 60 and so on
        // through, so the body runs once per 20 ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++ticks % 20 != 0) {
                return;
            }
            // Once a second: member positions and health for the HUD, voice groups, and the traps.
            sendTeamStates(server);
            VoixVoiceChatPlugin.syncTeams(server);
            VoiceEffects.traps(server, MICROPHONES, settings);
        });
    }

    /**
     * True when TeamManager.requireOperator returns normally. Only its IllegalArgumentException
     * counts as a refusal; any other exception propagates. Used on join, where no chat message is
     * wanted.
     */
    private static boolean isOperatorQuiet(MinecraftServer server, class_3222 player) {
        try {
            TeamManager.requireOperator(server, player);
            return true;
        } catch (IllegalArgumentException refused) {
            return false;
        }
    }

    /** The team manager's operator check; a refusal is told to the player. */
    private static boolean isOperator(MinecraftServer server, class_3222 player) {
        boolean operator = isOperatorQuiet(server, player);
        if (!operator) {
            reply(player, "Droits operateur requis", false);
        }
        return operator;
    }

    /**
     * Prefixes "[Voix] " and picks one formatting for success and another for failure, so callers
     * pass the outcome rather than a style.
     */
    private static void reply(class_3222 player, String message, boolean success) {
        player.method_7353(class_2561.method_43470("[Voix] " + message)
                .method_27692(success ? class_124.field_1060 : class_124.field_1061), false);
    }

    /**
     * Skips players whose connection cannot take this payload id, instead of sending them a packet
     * they have no receiver for.
     */
    private static void send(class_3222 player, class_8710 payload) {
        if (ServerPlayNetworking.canSend(player, payload.method_56479())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    private static void sendToAll(MinecraftServer server, class_8710 payload) {
        server.method_3760().method_14571().forEach(player -> send(player, payload));
    }

    /**
     * Each player gets their own JSON from TeamManager.stateJson, so one payload is built per
     * player.
     */
    private static void sendTeamStates(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            send(player, new TeamStatePayload(TeamManager.stateJson(server, player)));
        }
    }

    /**
     * Resolves config/lorredor/manager-settings.json. A missing file, or any read or parse
     * exception, leaves the current settings as they are. Values read here skip the receiver's
     * clamping.
     */
    private static void loadSettings() {
        settingsFile = FabricLoader.getInstance().getConfigDir().resolve("lorredor").resolve("manager-settings.json");
        try {
            if (Files.isRegularFile(settingsFile)) {
                settings = GSON.fromJson(Files.readString(settingsFile, StandardCharsets.UTF_8), ManagerSettingsPayload.class);
            }
        } catch (Exception ignored) {
            // An unreadable file keeps the defaults.
        }
    }

    /**
     * Creates the folder on the first save and overwrites the whole file with the JSON plus a line
     * separator. Any failure is rethrown unchecked into the calling settings receiver.
     */
    private static void saveSettings() {
        try {
            Files.createDirectories(settingsFile.getParent());
            Files.writeString(settingsFile, GSON.toJson(settings) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            throw new IllegalStateException("Reglages non enregistres", exception);
        }
    }
}
