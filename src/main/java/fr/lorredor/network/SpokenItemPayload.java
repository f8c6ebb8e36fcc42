/*
 * Network payload carrying three strings, type, id and text, written and read in that order under
 * lorredor:spoken_item.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpokenItemPayload(String type, String id, String text) implements class_8710 {
    public static final class_8710.class_9154<SpokenItemPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "spoken_item"));
    public static final class_9139<class_9129, SpokenItemPayload> CODEC = class_8710.method_56484(SpokenItemPayload::write, SpokenItemPayload::new);

    private SpokenItemPayload(class_9129 buf) {
        // All three fields are plain strings, so reads out of the order of write would still
        // decode but swap the fields.
        this(buf.method_19772(), buf.method_19772(), buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10814(type);
        buf.method_10814(id);
        buf.method_10814(text);
    }

    @Override
    public class_8710.class_9154<SpokenItemPayload> method_56479() {
        return ID;
    }
}
