/*
 * Network payload for one team chat line, sent as the sender string followed by the message string
 * under lorredor:team_chat.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TeamChatPayload(String sender, String message) implements class_8710 {
    public static final class_8710.class_9154<TeamChatPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("lorredor", "team_chat"));
    public static final class_9139<class_9129, TeamChatPayload> CODEC = class_8710.method_56484(TeamChatPayload::write, TeamChatPayload::new);

    private TeamChatPayload(class_9129 buf) {
        // The sender is read first, as write emits it; a swap would still decode but show the
        // message text as the sender.
        this(buf.method_19772(), buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10814(sender);
        buf.method_10814(message);
    }

    @Override
    public class_8710.class_9154<TeamChatPayload> method_56479() {
        return ID;
    }
}
