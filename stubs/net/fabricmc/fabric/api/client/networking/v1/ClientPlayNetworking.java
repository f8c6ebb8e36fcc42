// Stand-in for Fabric (the mod loader and its API), not the real thing.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/** The client end of the one client connection (see class_634). */
public final class ClientPlayNetworking {
    public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return connection() != null && ServerPlayNetworking.RECEIVERS.containsKey(type.comp_2242());
    }

    public static void send(class_8710 payload) {
        class_634 connection = connection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        // The payload reaches the server receiver at once, in this call and on this thread; Fabric
        // queues it and runs it later on the server thread.
        ServerPlayNetworking.receive(connection.serverSide, PayloadTypeRegistry.playC2S().transfer(payload));
    }

    /** A payload from the server reaches its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) {
            class_310 client = class_310.method_1551();
            handler.receive(payload, new Context(client, client.field_1724));
        }
    }

    private static class_634 connection() {
        class_310 client = class_310.method_1551();
        return client == null ? null : client.method_1562();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's context also gives a responseSender, which this record lacks.
     */
    public record Context(class_310 client, class_746 player) {
    }
}
