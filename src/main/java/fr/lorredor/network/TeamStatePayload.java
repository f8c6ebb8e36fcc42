/*
 * Network payload carrying the team state as one JSON string under lorredor:team_state, passed
 * through without parsing.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TeamStatePayload(String json) implements class_8710 {
    public static final class_8710.class_9154<TeamStatePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "team_state"));
    /**
     * write and the private constructor form the codec, with one string each way.
     */
    public static final class_9139<class_9129, TeamStatePayload> CODEC = class_8710.method_56484(TeamStatePayload::write, TeamStatePayload::new);

    private TeamStatePayload(class_9129 buf) {
        this(buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10814(json);
    }

    @Override
    public class_8710.class_9154<TeamStatePayload> method_56479() {
        return ID;
    }
}
