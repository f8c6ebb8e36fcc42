/*
 * Keeps chat inside the sender's team, either per message through /teamchat or /tc followed by
 * text, or through a private mode that diverts ordinary chat to the team. PRIVATE_MODE holds the
 * UUIDs of players in that mode: commands set it, the chat hook reads it, and a disconnect or a
 * missing team clears entries. sendToTeam formats the text once and delivers it to each member
 * that method_14566 finds, plus a TeamChatPayload where the connection can receive it.
 */
package fr.lorredor.team;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.lorredor.network.TeamChatPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public final class TeamChatManager {
    /**
     * Not persisted: an entry is dropped on disconnect, so every join starts outside private mode.
     */
    private static final Set<UUID> PRIVATE_MODE = new HashSet<>();

    private TeamChatManager() {}

    public static void initialize() {
        // /teamchat takes on, off, a message, or nothing to toggle; /tc takes only the toggle and
        // the message. greedyString takes the rest of the line, spaces included.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("teamchat")
                    .executes(context -> toggle(context.getSource()))
                    .then(class_2170.method_9247("on").executes(context -> setMode(context.getSource(), true)))
                    .then(class_2170.method_9247("off").executes(context -> setMode(context.getSource(), false)))
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                            .executes(context -> sendCommandMessage(context.getSource(), StringArgumentType.getString(context, "message")))));

            dispatcher.register(class_2170.method_9247("tc")
                    .executes(context -> toggle(context.getSource()))
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                            .executes(context -> sendCommandMessage(context.getSource(), StringArgumentType.getString(context, "message")))));
        });

        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Returning false cancels the normal broadcast, even when sendToTeam fails. In that
            // case the message is dropped and the player is taken out of the mode with a warning.
            if (!PRIVATE_MODE.contains(sender.method_5667())) return true;
            sendToTeam(sender, message.method_46291().getString());
            return false;
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PRIVATE_MODE.remove(handler.method_32311().method_5667()));
    }

    private static int toggle(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        // The new state is the opposite of current membership.
        return setMode(player, !PRIVATE_MODE.contains(player.method_5667()));
    }

    private static int setMode(class_2168 source, boolean enabled) throws CommandSyntaxException {
        return setMode(source.method_9207(), enabled);
    }

    private static int setMode(class_3222 player, boolean enabled) {
        // Enabling without a team is refused and also clears any leftover entry; disabling needs
        // no team. The 1 or 0 returned is the command result.
        if (enabled && player.method_5781() == null) {
            PRIVATE_MODE.remove(player.method_5667());
            player.method_7353(class_2561.method_43470("§c[Équipe] Vous devez appartenir à une équipe."), false);
            return 0;
        }
        if (enabled) PRIVATE_MODE.add(player.method_5667()); else PRIVATE_MODE.remove(player.method_5667());
        player.method_7353(class_2561.method_43470(enabled
                ? "§b[Équipe] §fChat privé activé : vos messages normaux restent dans l'équipe. §7/tc pour quitter"
                : "§7[Équipe] Chat privé désactivé : vos messages redeviennent publics."), false);
        return 1;
    }

    private static int sendCommandMessage(class_2168 source, String message) throws CommandSyntaxException {
        return sendToTeam(source.method_9207(), message) ? 1 : 0;
    }

    public static boolean sendToTeam(class_3222 sender, String message) {
        class_268 team = sender.method_5781();
        if (team == null) {
            // Clearing the mode here stops every later chat message from being diverted and
            // dropped once the team is gone.
            PRIVATE_MODE.remove(sender.method_5667());
            sender.method_7353(class_2561.method_43470("§c[Équipe] Vous n'appartenez à aucune équipe."), false);
            return false;
        }
        String clean = message == null ? "" : message.trim();
        // Null or blank text returns false with no notice to the sender.
        if (clean.isEmpty()) return false;
        class_5250 formatted = class_2561.method_43470("[ÉQUIPE] ")
                .method_27695(class_124.field_1075, class_124.field_1067)
                .method_10852(class_2561.method_43470("<" + sender.method_7334().getName() + "> ")
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(clean).method_27692(class_124.field_1080));
        // Members are listed by name, and names that method_14566 cannot resolve are skipped. The
        // sender gets a copy only through their own entry in the list.
        for (String member : team.method_1204()) {
            class_3222 target = sender.method_5682().method_3760().method_14566(member);
            if (target == null) continue;
            target.method_7353(formatted, false);
            // The formatted text is always sent. The payload with the raw name and text is extra,
            // and goes only to connections registered for TeamChatPayload.ID.
            if (ServerPlayNetworking.canSend(target, TeamChatPayload.ID)) {
                ServerPlayNetworking.send(target, new TeamChatPayload(sender.method_7334().getName(), clean));
            }
        }
        // True even if no name resolved and nobody received the message.
        return true;
    }
}
