/*
 * Network payload holding one boolean, canManage, under the identifier lorredor:admin_state.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AdminStatePayload(boolean canManage) implements class_8710 {
    public static final class_8710.class_9154<AdminStatePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "admin_state"));
    /**
     * The codec pairs write with the private buffer constructor, so the single boolean read there
     * must match the single boolean written.
     */
    public static final class_9139<class_9129, AdminStatePayload> CODEC = class_8710.method_56484(AdminStatePayload::write, AdminStatePayload::new);

    private AdminStatePayload(class_9129 buf) {
        this(buf.readBoolean());
    }

    private void write(class_9129 buf) {
        buf.method_52964(canManage);
    }

    @Override
    public class_8710.class_9154<AdminStatePayload> method_56479() {
        return ID;
    }
}
