/*
 * Network payload with two booleans, running then noMicrophone, under lorredor:microphone_status.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MicrophoneStatusPayload(boolean running, boolean noMicrophone) implements class_8710 {
    public static final class_8710.class_9154<MicrophoneStatusPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "microphone_status"));
    public static final class_9139<class_9129, MicrophoneStatusPayload> CODEC = class_8710.method_56484(MicrophoneStatusPayload::write, MicrophoneStatusPayload::new);

    private MicrophoneStatusPayload(class_9129 buf) {
        // Both fields are booleans, so only the read order, matching write, keeps them apart;
        // swapped reads would still decode but mix them up.
        this(buf.readBoolean(), buf.readBoolean());
    }

    private void write(class_9129 buf) {
        buf.method_52964(running);
        buf.method_52964(noMicrophone);
    }

    @Override
    public class_8710.class_9154<MicrophoneStatusPayload> method_56479() {
        return ID;
    }
}
