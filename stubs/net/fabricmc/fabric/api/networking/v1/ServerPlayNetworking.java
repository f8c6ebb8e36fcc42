// Stand-in for Fabric (the mod loader and its API), not the real thing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** The server end of the one client connection (see class_634). */
public final class ServerPlayNetworking {
    public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return connected(player) && net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.RECEIVERS.containsKey(type.comp_2242());
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().transfer(payload);
        // Unlike Fabric, which sends to any player, this drops the payload unless the player is
        // the local connection's server side, and delivers it at once, in this call.
        if (connected(player)) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.receive(received);
        }
    }

    /** A payload from the player's client reaches its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) {
            handler.receive(payload, new Context(player.method_5682(), player));
        }
    }

    private static boolean connected(class_3222 player) {
        class_310 client = class_310.method_1551();
        return client != null && client.method_1562() != null && client.method_1562().serverSide == player;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Lacks the responseSender that Fabric's context has.
     */
    public record Context(MinecraftServer server, class_3222 player) {
    }
}
