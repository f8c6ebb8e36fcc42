// Stand-in for the Simple Voice Chat mod (client and server side in one), not the real thing.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatClientApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class StandInVoicechat {
    /**
     * Groups here carry no password or hidden flag, which the real voice chat's groups have.
     */
    private record StandInGroup(UUID getId, String getName, Group.Type getType, boolean persistent) implements Group {}

    private static final class Connection implements VoicechatConnection {
        private final String name;
        private UUID group;

        Connection(String name) {
            this.name = name;
        }

        @Override
        public Group getGroup() {
            return group == null ? null : GROUPS.get(group);
        }

        @Override
        public void setGroup(Group group) {
            this.group = group == null ? null : group.getId();
            dropEmptyGroups();
        }
    }

    private static final Map<Class<?>, List<Consumer<Event>>> HANDLERS = new HashMap<>();
    private static final Map<UUID, StandInGroup> GROUPS = new LinkedHashMap<>();
    private static final Map<UUID, Connection> CONNECTIONS = new LinkedHashMap<>();
    private static boolean running;
    private static boolean muted;
    private static boolean disabled;

    private static final VoicechatServerApi SERVER_API = new VoicechatServerApi() {
        @Override
        public VoicechatConnection getConnectionOf(UUID playerUuid) {
            return CONNECTIONS.get(playerUuid);
        }

        @Override
        public Group.Builder groupBuilder() {
            return new Group.Builder() {
                private String name;
                private Group.Type type = Group.Type.NORMAL;
                private boolean persistent;

                @Override
                public Group.Builder setName(String name) {
                    this.name = name;
                    return this;
                }

                @Override
                public Group.Builder setPersistent(boolean persistent) {
                    this.persistent = persistent;
                    return this;
                }

                @Override
                public Group.Builder setType(Group.Type type) {
                    this.type = type;
                    return this;
                }

                @Override
                public Group build() {
                    StandInGroup group = new StandInGroup(UUID.randomUUID(), name, type, persistent);
                    GROUPS.put(group.getId(), group);
                    return group;
                }
            };
        }

        @Override
        public boolean removeGroup(UUID groupId) {
            // As in the real voice chat, a group that still has players is not removed.
            if (CONNECTIONS.values().stream().anyMatch(c -> groupId.equals(c.group))) {
                return false;
            }
            return GROUPS.remove(groupId) != null;
        }
    };

    private static final VoicechatClientApi CLIENT_API = new VoicechatClientApi() {
        @Override
        public boolean isMuted() {
            return muted;
        }

        @Override
        public boolean isDisabled() {
            return disabled;
        }
    };

    private StandInVoicechat() {
    }

    /** Loads the voicechat plugins, starts the voice server, connects the online players and the client. */
    public static void start(MinecraftServer server) {
        stop();
        // No voice server or network port is opened: starting only loads the plugins and records
        // connections.
        running = true;
        for (VoicechatPlugin plugin : FabricLoader.getInstance().getEntrypoints("voicechat", VoicechatPlugin.class)) {
            plugin.initialize(SERVER_API);
            plugin.registerEvents(StandInVoicechat::register);
        }
        fire(VoicechatServerStartedEvent.class, (VoicechatServerStartedEvent) () -> SERVER_API);
        for (class_3222 player : server.method_3760().method_14571()) {
            playerConnected(player);
        }
        fireConnection(true);
    }

    /** Disconnects the client and forgets every plugin, group and connection. */
    public static void stop() {
        if (running) {
            fireConnection(false);
        }
        running = false;
        muted = false;
        disabled = false;
        HANDLERS.clear();
        GROUPS.clear();
        CONNECTIONS.clear();
    }

    /** One 20 ms frame of 48 kHz mono audio from the client's microphone. */
    public static void microphone(short[] frame) {
        // A muted or disabled voice chat sends no audio, so the event does not fire.
        if (muted || disabled) {
            return;
        }
        // Handlers get the raw frame at once, on the calling thread; nothing is encoded or sent to
        // a voice server as the real mod does.
        fire(ClientSoundEvent.class, new ClientSoundEvent() {
            @Override
            public short[] getRawAudio() {
                return frame;
            }

            @Override
            public VoicechatClientApi getVoicechat() {
                return CLIENT_API;
            }
        });
    }

    public static void setMuted(boolean value) {
        muted = value;
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }

    public static void playerConnected(class_3222 player) {
        if (!running) {
            return;
        }
        CONNECTIONS.put(player.method_5667(), new Connection(player.method_7334().getName()));
    }

    public static void playerDisconnected(class_3222 player) {
        CONNECTIONS.remove(player.method_5667());
        dropEmptyGroups();
    }

    /** The voice groups with their type and members, for the host's state line. */
    public static String describe() {
        if (!running) {
            return "voice chat off";
        }
        if (GROUPS.isEmpty()) {
            return "voice groups: none";
        }
        return "voice groups: " + GROUPS.values().stream()
                .map(g -> g.getName() + " " + typeName(g.getType()) + " " + members(g.getId()))
                .collect(Collectors.joining(", "));
    }

    private static List<String> members(UUID group) {
        return CONNECTIONS.values().stream().filter(c -> group.equals(c.group)).map(c -> c.name).toList();
    }

    private static String typeName(Group.Type type) {
        return type == Group.Type.OPEN ? "OPEN" : type == Group.Type.ISOLATED ? "ISOLATED" : "NORMAL";
    }

    // The real voice chat deletes a group that is not persistent once nobody is in it.
    private static void dropEmptyGroups() {
        GROUPS.values().removeIf(g -> !g.persistent() && members(g.getId()).isEmpty());
    }

    private static void fireConnection(boolean connected) {
        fire(ClientVoicechatConnectionEvent.class, new ClientVoicechatConnectionEvent() {
            @Override
            public boolean isConnected() {
                return connected;
            }

            @Override
            public VoicechatClientApi getVoicechat() {
                return CLIENT_API;
            }
        });
    }

    private static <T extends Event> void register(Class<T> type, Consumer<T> handler) {
        HANDLERS.computeIfAbsent(type, k -> new ArrayList<>()).add(event -> handler.accept(type.cast(event)));
    }

    private static void fire(Class<? extends Event> type, Event event) {
        for (Consumer<Event> handler : HANDLERS.getOrDefault(type, List.of())) {
            handler.accept(event);
        }
    }
}
