/*
 * Handles a marked item that, when used on the server inside the holder's own team claim, sends a
 * rallying ping to the whole team. initialize registers the use callback, giveRadio creates the
 * item with the marker in its custom data, and isRadio checks for that marker. A successful use
 * puts the item on cooldown, broadcasts a 45-second RASSEMBLEMENT ping, posts a chat message and
 * plays a sound to each online member.
 */
package fr.lorredor.team;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** Base radio. It works only inside the claim of its holder's team. */
public final class TeamRadio {
    private static final String MARKER = "lorredor_team_radio";

    private TeamRadio() {}

    public static void initialize() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // Client-side calls, non-server players and other items get their stack back
            // untouched, so their normal use goes ahead.
            if (world.field_9236 || !(player instanceof class_3222 serverPlayer) || !isRadio(stack)) {
                return class_1271.method_22430(stack);
            }
            // The use event runs before the game's own cooldown check, which then refuses the use.
            if (serverPlayer.method_7357().method_7904(stack.method_7909())) {
                return class_1271.method_22430(stack);
            }
            class_268 team = serverPlayer.method_5781();
            if (team == null
                    || !TeamClaimManager.claimTeamAt(world, serverPlayer.method_24515()).equals(team.method_1197())) {
                serverPlayer.method_7353(class_2561.method_43470("§c[Radio] Utilisable uniquement dans votre propre base claim."), true);
                return class_1271.method_22431(stack);
            }
            // 200 ticks is 10 seconds at the normal 20 ticks per second. The cooldown is set only
            // after every check has passed.
            serverPlayer.method_7357().method_7906(stack.method_7909(), 200);
            TeamPingManager.broadcast(team.method_1197(), serverPlayer.method_7334().getName(),
                    "RASSEMBLEMENT", serverPlayer.method_51469(), serverPlayer.method_24515(), 45);
            TeamClaimManager.notifyTeam(serverPlayer.method_5682(), team.method_1197(),
                    "§d[Radio] §fAppel de ralliement lance par "
                            + serverPlayer.method_7334().getName() + ". Suivez la fleche !");
            // The sound plays for each online member, the user included.
            for (String member : team.method_1204()) {
                class_3222 target = serverPlayer.method_5682().method_3760().method_14566(member);
                if (target != null) {
                    target.method_5783(class_3417.field_17265, 1.0F, 1.15F);
                }
            }
            return class_1271.method_22427(stack);
        });
    }

    public static void giveRadio(class_3222 player, String teamName) {
        // The team name is stored in the tag, but isRadio checks only the marker. Use therefore
        // depends on the holder's current team, not on the team written on the item.
        class_1799 radio = new class_1799(class_1802.field_39057);
        class_2487 tag = new class_2487();
        tag.method_10556(MARKER, true);
        tag.method_10582("team", teamName == null ? "" : teamName);
        radio.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        radio.method_57379(class_9334.field_49631, class_2561.method_43470("Radio de base")
                .method_27695(class_124.field_1075, class_124.field_1067));
        player.method_31548().method_7398(radio);
        player.field_7512.method_7623();
    }

    private static boolean isRadio(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_39057)) {
            return false;
        }
        class_9279 data = stack.method_57824(class_9334.field_49628);
        // Both the marker key and a true value are required, so a plain item of the same type
        // never triggers the radio.
        return data != null && data.method_57450(MARKER) && data.method_57463().method_10577(MARKER);
    }
}
