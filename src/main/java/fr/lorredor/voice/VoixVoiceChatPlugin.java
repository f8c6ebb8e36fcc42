package fr.lorredor.voice;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import fr.lorredor.team.TeamClaimManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Simple Voice Chat plugin. Client side, it hands the voice chat's microphone frames to voice
 * recognition; server side, it turns each team's voice mode into a voice chat group.
 */
public class VoixVoiceChatPlugin implements VoicechatPlugin {
    private static final AtomicReference<Consumer<short[]>> SINK = new AtomicReference<>();
    // Groups made by this plugin, by team name.
    private static final Map<String, Group> GROUPS = new HashMap<>();
    private static volatile VoicechatClientApi clientApi;
    private static volatile boolean connected;
    private static VoicechatServerApi serverApi;

    @Override
    public String getPluginId() {
        return "lorredor";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientVoicechatConnectionEvent.class, event -> {
            clientApi = event.getVoicechat();
            connected = event.isConnected();
        });
        registration.registerEvent(ClientSoundEvent.class, event -> {
            Consumer<short[]> sink = SINK.get();
            if (sink != null) {
                // Frames are queued for the recognition thread, so they get their own copy.
                sink.accept(event.getRawAudio().clone());
            }
        });
        registration.registerEvent(VoicechatServerStartedEvent.class, event -> serverStarted(event.getVoicechat()));
    }

    public static boolean isClientAvailable() {
        return connected;
    }

    public static boolean isClientMicrophoneReady() {
        VoicechatClientApi api = clientApi;
        return connected && !api.isMuted() && !api.isDisabled();
    }

    public static void setClientAudioSink(Consumer<short[]> sink) {
        SINK.set(sink);
    }

    public static void clearClientAudioSink(Consumer<short[]> sink) {
        SINK.compareAndSet(sink, null);
    }

    private static synchronized void serverStarted(VoicechatServerApi api) {
        GROUPS.clear();
        serverApi = api;
    }

    /**
     * Puts every voice-connected player in the group of their team's voice mode: OPEN or ISOLATED
     * give a group named after the team, PROXIMITY or no team leave the plugin's groups.
     */
    public static synchronized void syncTeams(MinecraftServer server) {
        VoicechatServerApi api = serverApi;
        if (api == null) {
            return;
        }
        Map<String, Group> kept = new HashMap<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            VoicechatConnection connection = api.getConnectionOf(player.method_5667());
            if (connection == null) {
                continue;
            }
            class_268 team = player.method_5781();
            Group.Type type = team == null ? null : groupType(TeamClaimManager.snapshot(team.method_1197()).voiceMode());
            Group target = type == null ? null
                    : kept.computeIfAbsent(team.method_1197(), name -> groupFor(api, name, type));
            Group current = connection.getGroup();
            UUID currentId = current == null ? null : current.getId();
            if (target != null && !target.getId().equals(currentId)) {
                connection.setGroup(target);
            } else if (target == null && GROUPS.values().stream().anyMatch(g -> g.getId().equals(currentId))) {
                connection.setGroup(null);
            }
        }
        // Groups of teams gone, emptied, switched to PROXIMITY or given another type.
        GROUPS.forEach((name, group) -> {
            if (kept.get(name) != group) {
                api.removeGroup(group.getId());
            }
        });
        GROUPS.clear();
        GROUPS.putAll(kept);
    }

    private static Group.Type groupType(String voiceMode) {
        return switch (voiceMode) {
            case "OPEN" -> Group.Type.OPEN;
            case "ISOLATED" -> Group.Type.ISOLATED;
            default -> null;
        };
    }

    private static Group groupFor(VoicechatServerApi api, String team, Group.Type type) {
        Group old = GROUPS.get(team);
        if (old != null && old.getType() == type) {
            return old;
        }
        // Persistent, so that the group stays while empty and only this plugin removes it.
        return api.groupBuilder().setName(team).setType(type).setPersistent(true).build();
    }
}
