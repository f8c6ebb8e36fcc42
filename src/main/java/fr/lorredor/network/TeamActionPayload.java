/*
 * Network payload naming an action plus the team and player it concerns, sent as three strings in
 * that order under lorredor:team_action.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TeamActionPayload(String action, String team, String player) implements class_8710 {
    public static final class_8710.class_9154<TeamActionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "team_action"));
    public static final class_9139<class_9129, TeamActionPayload> CODEC = class_8710.method_56484(TeamActionPayload::write, TeamActionPayload::new);

    private TeamActionPayload(class_9129 buf) {
        // Reads follow the order of write; since every field is a string, a mismatch would decode
        // without error and swap the fields.
        this(buf.method_19772(), buf.method_19772(), buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10814(action);
        buf.method_10814(team);
        buf.method_10814(player);
    }

    @Override
    public class_8710.class_9154<TeamActionPayload> method_56479() {
        return ID;
    }
}
