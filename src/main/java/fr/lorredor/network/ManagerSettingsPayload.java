/*
 * Network payload carrying four integer settings, written and read in field order; flags packs
 * on/off options as bits that enabled tests.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ManagerSettingsPayload(int entityRadius, int hostileSpawnCount, int chunkRadius, int flags) implements class_8710 {
    public static final class_8710.class_9154<ManagerSettingsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "manager_settings"));
    public static final class_9139<class_9129, ManagerSettingsPayload> CODEC = class_8710.method_56484(ManagerSettingsPayload::write, ManagerSettingsPayload::new);

    private ManagerSettingsPayload(class_9129 buf) {
        // Reads must follow the order of write; two swapped lines would still decode but exchange
        // the values.
        this(buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816());
    }

    /**
     * True when any bit of flag is set in flags: with flags 5 (binary 101), enabled(4) is true and
     * enabled(2) is false.
     */
    public boolean enabled(int flag) {
        return (flags & flag) != 0;
    }

    private void write(class_9129 buf) {
        buf.method_10804(entityRadius);
        buf.method_10804(hostileSpawnCount);
        buf.method_10804(chunkRadius);
        buf.method_10804(flags);
    }

    @Override
    public class_8710.class_9154<ManagerSettingsPayload> method_56479() {
        return ID;
    }
}
