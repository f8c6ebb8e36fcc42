/*
 * Sends team pings. ping checks that the sender has a team, then calls broadcast, which sends a
 * JSON marker to every online member whose client accepts the ping payload. It also posts a chat
 * line to the team through TeamClaimManager. broadcast is public and is also called by the radio
 * with its own type and duration.
 */
package fr.lorredor.team;

import com.google.gson.JsonObject;

import fr.lorredor.network.TeamPingPayload;

import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class TeamPingManager {
    /**
     * The allowed ping types. Any other value, including null or blank, is normalized to
     * RASSEMBLEMENT.
     */
    private static final Set<String> TYPES = Set.of(
            "DANGER", "ENNEMI", "RESSOURCE", "RASSEMBLEMENT", "INTRUSION");

    private TeamPingManager() {}

    public static boolean ping(class_3222 sender, String requestedType) {
        class_268 team = sender.method_5781();
        if (team == null) {
            sender.method_7353(class_2561.method_43470("§c[Equipe] Vous devez appartenir a une equipe."), false);
            return false;
        }
        String type = normalize(requestedType);
        // A ping from the menu lasts 30 seconds at the sender's current block position.
        broadcast(team.method_1197(), sender.method_7334().getName(), type, sender.method_51469(), sender.method_24515(), 30);
        TeamClaimManager.notifyTeam(sender.method_5682(), team.method_1197(),
                "§b[Ping " + label(type) + "] §f" + sender.method_7334().getName()
                        + " · " + sender.method_31477() + ", " + sender.method_31478() + ", " + sender.method_31479());
        return true;
    }

    public static void broadcast(String teamName, String sender, String requestedType, class_3218 world, class_2338 pos, int durationSeconds) {
        class_268 team = world.method_14170().method_1153(teamName);
        if (team == null) {
            return;
        }
        String type = normalize(requestedType);
        JsonObject object = new JsonObject();
        object.addProperty("type", type);
        object.addProperty("sender", sender == null ? "" : sender);
        object.addProperty("dimension", world.method_27983().method_29177().toString());
        object.addProperty("x", pos.method_10263());
        object.addProperty("y", pos.method_10264());
        object.addProperty("z", pos.method_10260());
        // Duration is clamped to 5..120 seconds: 3 becomes 5, 200 becomes 120, while 30 and 45
        // pass unchanged.
        object.addProperty("duration", Math.max(5, Math.min(120, durationSeconds)));
        TeamPingPayload payload = new TeamPingPayload(object.toString());
        for (String member : team.method_1204()) {
            class_3222 target = world.method_8503().method_3760().method_14566(member);
            // Players who are offline or whose client has no channel for this payload are skipped.
            if (target != null && ServerPlayNetworking.canSend(target, TeamPingPayload.ID)) {
                ServerPlayNetworking.send(target, payload);
            }
        }
    }

    private static String normalize(String value) {
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return TYPES.contains(normalized) ? normalized : "RASSEMBLEMENT";
    }

    private static String label(String type) {
        // RASSEMBLEMENT has no case of its own and falls to the default "ICI" label.
        return switch (type) {
            case "DANGER" -> "DANGER";
            case "ENNEMI" -> "ENNEMI";
            case "RESSOURCE" -> "RESSOURCE";
            case "INTRUSION" -> "INTRUSION";
            default -> "ICI";
        };
    }
}
