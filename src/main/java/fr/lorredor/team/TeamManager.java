/*
 * Turns team action requests from the network into changes to the server's scoreboard teams and to
 * the records kept by TeamClaimManager, and builds the JSON state that the client screen displays.
 * apply trims and checks the payload, dispatches on the action name, and turns any Exception
 * thrown along the way into a failed ActionResult that carries its message. Membership changes go
 * through server commands issued by run, which fails when nothing changed. Roles, claims and voice
 * modes are stored in TeamClaimManager. Pending invitations live in one static map keyed by the
 * lowercased player name, and expired entries are pruned at the start of both apply and stateJson.
 */
package fr.lorredor.team;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.lorredor.network.TeamActionPayload;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TeamManager {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * One pending invitation per invited player, keyed by lowercased name, so a newer invite
     * replaces an older one. Entries leave the map on accept, decline, team deletion or pruning
     * after expiry.
     */
    private static final Map<String, Invitation> INVITATIONS = new LinkedHashMap<>();
    /**
     * Two minutes. An invite stored at time t expires at t + 120000 ms.
     */
    private static final long INVITATION_LIFETIME_MS = 120_000L;

    private TeamManager() {}

    public static ActionResult apply(MinecraftServer server, class_3222 actor, TeamActionPayload payload) {
        pruneInvitations();
        // Each field is trimmed and cut to its cap: 24 characters for the action, 16 for the team
        // and 32 for the player or value. The action is lowercased so that "CREATE" dispatches
        // like "create".
        String action = safe(payload.action(), 24).toLowerCase(Locale.ROOT);
        String teamName = safe(payload.team(), 16);
        String value = safe(payload.player(), 32);
        // An empty team name skips this check, so actions that need no team (accept, decline,
        // ping) still run. The pattern keeps a name to one token of letters, digits, _ and -,
        // which the "team ..." command strings built later rely on. Example: "  Red Team " trims
        // to "Red Team" and is rejected for its space.
        if (!teamName.isEmpty() && !teamName.matches("[A-Za-z0-9_-]{1,16}")) {
            return new ActionResult(false, "Nom d'equipe invalide", "");
        }
        try {
            return switch (action) {
                case "create" -> {
                    requireOperator(server, actor);
                    // Arguments are evaluated before create runs, so a missing name or an offline
                    // player fails before any team is added.
                    yield create(server, require(teamName, "Nom d'equipe requis"), onlinePlayer(server, value));
                }
                case "delete" -> {
                    requireOperator(server, actor);
                    yield delete(server, require(teamName, "Nom d'equipe requis"));
                }
                case "join" -> {
                    requireOperator(server, actor);
                    yield join(server, requireTeam(server, teamName), onlinePlayer(server, value));
                }
                case "leave" -> {
                    requireOperator(server, actor);
                    yield leave(server, onlinePlayer(server, value));
                }
                case "leader" -> {
                    requireOperator(server, actor);
                    yield assignLeader(server, requireTeam(server, teamName), onlinePlayer(server, value));
                }
                case "invite" -> invite(server, actor, teamName, value);
                case "accept" -> accept(server, actor);
                case "decline" -> decline(actor);
                // The remaining actions check roles themselves. Operators may name another team,
                // and everyone else acts on their own team.
                case "officer" -> officer(server, actor, teamName, value);
                case "upgrade" -> upgrade(actor, teamName);
                case "scanner" -> scanner(actor, teamName);
                case "radio" -> radio(actor, teamName);
                case "voice_mode" -> voiceMode(server, actor, teamName, value);
                case "ping" -> {
                    // Here value holds the ping type, not a player name. TeamPingManager maps
                    // unknown types to RASSEMBLEMENT.
                    boolean sent = TeamPingManager.ping(actor, value);
                    yield new ActionResult(sent, sent ? "Ping d'equipe envoye" : "Ping d'equipe non envoye", "");
                }
                // Thrown so the catch below reports it like any other failure.
                default -> throw new IllegalArgumentException("Action d'equipe inconnue");
            };
        } catch (Exception exception) {
            // Failures from validation, commands or claim calls all end here as success=false. A
            // null message is replaced by a generic text.
            return new ActionResult(false, exception.getMessage() == null ? "Action impossible" : exception.getMessage(), "");
        }
    }

    /**
     * Adds the team, then joins the leader and records leadership. If either later step throws,
     * the team is removed again and the original exception is rethrown, so a failed create leaves
     * no empty team behind.
     */
    private static ActionResult create(MinecraftServer server, String teamName, class_3222 leader) throws Exception {
        if (server.method_3845().method_1153(teamName) != null) {
            throw new IllegalArgumentException("Cette equipe existe deja");
        }
        run(server, "team add " + teamName);
        try {
            run(server, "team join " + teamName + " " + leader.method_7334().getName());
            TeamClaimManager.setLeader(server, teamName, leader);
        } catch (Exception exception) {
            run(server, "team remove " + teamName);
            throw exception;
        }
        return new ActionResult(true, "Equipe « " + teamName + " » creee · " + leader.method_7334().getName() + " est chef", "");
    }

    private static ActionResult delete(MinecraftServer server, String teamName) throws Exception {
        // Only the existence check is used here. The team object itself is not needed because
        // removal goes through the command.
        requireTeam(server, teamName);
        run(server, "team remove " + teamName);
        TeamClaimManager.removeTeam(teamName);
        // Pending invites to the deleted team are dropped, so a team created later under the same
        // name does not receive them.
        INVITATIONS.entrySet().removeIf(entry -> entry.getValue().teamName().equals(teamName));
        // removedTeam is filled only by this action and names the team that was deleted.
        return new ActionResult(true, "Equipe « " + teamName + " » et son claim supprimes", teamName);
    }

    private static ActionResult join(MinecraftServer server, class_268 team, class_3222 player) throws Exception {
        class_268 previous = player.method_5781();
        // A player moved from another team keeps no role there, and its leader must hand over
        // first, as in leave.
        if (previous != null && previous != team) {
            if (TeamClaimManager.isLeader(previous.method_1197(), player)) {
                throw new IllegalArgumentException("Designez d'abord un nouveau chef");
            }
            TeamClaimManager.removeOfficer(previous.method_1197(), player.method_7334().getName());
        }
        run(server, "team join " + team.method_1197() + " " + player.method_7334().getName());
        return new ActionResult(true, player.method_7334().getName() + " rejoint « " + team.method_1197() + " »", "");
    }

    private static ActionResult leave(MinecraftServer server, class_3222 player) throws Exception {
        class_268 team = player.method_5781();
        if (team == null) {
            throw new IllegalArgumentException("Ce joueur n'appartient a aucune equipe");
        }
        // A leader must first be replaced through the leader action. Without this check the claim
        // would keep a leader outside the team.
        if (TeamClaimManager.isLeader(team.method_1197(), player)) {
            throw new IllegalArgumentException("Designez d'abord un nouveau chef");
        }
        // The officer role is cleared before the leave command so the claim records keep no former
        // member as officer.
        TeamClaimManager.removeOfficer(team.method_1197(), player.method_7334().getName());
        run(server, "team leave " + player.method_7334().getName());
        return new ActionResult(true, player.method_7334().getName() + " quitte « " + team.method_1197() + " »", "");
    }

    private static ActionResult assignLeader(MinecraftServer server, class_268 team, class_3222 player) throws Exception {
        if (player.method_5781() != team) {
            // join applies its own rule here: a player who leads another team is refused before
            // anything changes.
            join(server, team, player);
        }
        TeamClaimManager.setLeader(server, team.method_1197(), player);
        return new ActionResult(true, player.method_7334().getName() + " devient chef de « " + team.method_1197() + " » et recoit les objets de base", "");
    }

    private static ActionResult invite(MinecraftServer server, class_3222 actor, String requestedTeam, String targetName) {
        class_268 team = actor.method_5781();
        // Operators (level-2 check) who name a team invite into that team, and everyone else
        // invites into their own. The actor must still pass canManageMembers for whichever team is
        // chosen.
        if (actor.method_5687(2) && !requestedTeam.isBlank()) {
            team = requireTeam(server, requestedTeam);
        }
        if (team == null) {
            throw new IllegalArgumentException("Vous devez appartenir a une equipe");
        }
        if (!TeamClaimManager.canManageMembers(team.method_1197(), actor)) {
            throw new IllegalArgumentException("Seul un chef ou officier peut inviter");
        }
        class_3222 target = onlinePlayer(server, targetName);
        if (target.method_5781() == team) {
            throw new IllegalArgumentException("Ce joueur est deja dans votre equipe");
        }
        // A repeat invite to the same player overwrites the earlier one and restarts the
        // two-minute window.
        INVITATIONS.put(target.method_7334().getName().toLowerCase(Locale.ROOT), new Invitation(
                team.method_1197(), actor.method_7334().getName(), System.currentTimeMillis() + INVITATION_LIFETIME_MS));
        // The § sequences are Minecraft formatting codes that colour the chat line.
        target.method_7353(class_2561.method_43470("§b[Equipe] §f" + actor.method_7334().getName()
                + " vous invite dans §d" + team.method_1197()
                + "§f. Ouvrez Echap > VOIX > Equipes."), false);
        return new ActionResult(true, "Invitation envoyee a " + target.method_7334().getName(), "");
    }

    private static ActionResult accept(MinecraftServer server, class_3222 actor) throws Exception {
        String key = actor.method_7334().getName().toLowerCase(Locale.ROOT);
        Invitation invite = INVITATIONS.get(key);
        // An invite whose expiresAt lies before now counts as absent, even if pruning has not yet
        // removed it.
        if (invite == null || invite.expiresAt() < System.currentTimeMillis()) {
            throw new IllegalArgumentException("Aucune invitation valide");
        }
        class_268 previous = actor.method_5781();
        if (previous != null && TeamClaimManager.isLeader(previous.method_1197(), actor)) {
            throw new IllegalArgumentException("Designez d'abord un nouveau chef dans votre equipe actuelle");
        }
        // The officer role in the old team is cleared before the join command runs.
        if (previous != null) {
            TeamClaimManager.removeOfficer(previous.method_1197(), actor.method_7334().getName());
        }
        // The invite is used up before the team lookup and the command, so a vanished team or a
        // failed join still consumes it and returns the error.
        INVITATIONS.remove(key);
        class_268 team = requireTeam(server, invite.teamName());
        run(server, "team join " + team.method_1197() + " " + actor.method_7334().getName());
        TeamClaimManager.notifyTeam(server, team.method_1197(), "§b[Equipe] §f" + actor.method_7334().getName() + " a rejoint l'equipe.");
        return new ActionResult(true, "Vous avez rejoint « " + team.method_1197() + " »", "");
    }

    private static ActionResult decline(class_3222 actor) {
        // Removal and lookup happen in one step. Expired invites were already pruned at the start
        // of apply.
        Invitation invite = INVITATIONS.remove(actor.method_7334().getName().toLowerCase(Locale.ROOT));
        if (invite == null) {
            throw new IllegalArgumentException("Aucune invitation valide");
        }
        return new ActionResult(true, "Invitation refusee", "");
    }

    private static ActionResult officer(MinecraftServer server, class_3222 actor, String requestedTeam, String playerName) {
        class_268 team = actor.method_5781();
        if (actor.method_5687(2) && !requestedTeam.isBlank()) {
            team = requireTeam(server, requestedTeam);
        }
        if (team == null) {
            throw new IllegalArgumentException("Equipe introuvable");
        }
        // Unlike invite, officer management is limited to the leader or an operator. Officers
        // cannot promote one another.
        if (!actor.method_5687(2) && !TeamClaimManager.isLeader(team.method_1197(), actor)) {
            throw new IllegalArgumentException("Seul le chef ou un operateur gere les officiers");
        }
        String required = require(playerName, "Selectionnez un membre");
        // Membership is matched ignoring case, so "alex" matches member "Alex". The name passed on
        // to toggleOfficer is the one typed, not the stored one.
        if (team.method_1204().stream().noneMatch(name -> name.equalsIgnoreCase(required))) {
            throw new IllegalArgumentException("Ce joueur n'est pas membre de l'equipe");
        }
        if (TeamClaimManager.snapshot(team.method_1197()).leaderName().equalsIgnoreCase(required)) {
            throw new IllegalArgumentException("Le chef ne peut pas devenir officier");
        }
        // The call toggles the role: it returns true when the member became an officer and false
        // when the role was removed.
        boolean promoted = TeamClaimManager.toggleOfficer(team.method_1197(), required);
        return new ActionResult(true, required + (promoted ? " devient officier" : " redevient membre"), "");
    }

    private static ActionResult upgrade(class_3222 actor, String requestedTeam) {
        String teamName = resolveTeam(actor, requestedTeam);
        // The claim manager's result is passed through unchanged, with its own success flag and
        // message.
        TeamClaimManager.UpgradeResult result = TeamClaimManager.upgradeClaim(actor, teamName);
        return new ActionResult(result.success(), result.message(), "");
    }

    private static ActionResult scanner(class_3222 actor, String requestedTeam) {
        String teamName = resolveTeam(actor, requestedTeam);
        // Operators may take the item for any team named. Others need to be leader or officer of
        // their own team.
        if (!actor.method_5687(2) && !TeamClaimManager.canManageMembers(teamName, actor)) {
            throw new IllegalArgumentException("Seul un chef ou officier peut recuperer le detecteur");
        }
        BaseScanner.giveScanner(actor, teamName);
        return new ActionResult(true, "Detecteur de bases ajoute a votre inventaire", "");
    }

    private static ActionResult radio(class_3222 actor, String requestedTeam) {
        String teamName = resolveTeam(actor, requestedTeam);
        if (!actor.method_5687(2) && !TeamClaimManager.canManageMembers(teamName, actor)) {
            throw new IllegalArgumentException("Seul un chef ou officier peut recuperer la radio");
        }
        TeamRadio.giveRadio(actor, teamName);
        return new ActionResult(true, "Radio de base ajoutee a votre inventaire", "");
    }

    private static ActionResult voiceMode(MinecraftServer server, class_3222 actor, String requestedTeam, String mode) {
        requireOperator(server, actor);
        class_268 team = requireTeam(server, requestedTeam);
        // Matching ignores case: "open" becomes "OPEN". Only OPEN, ISOLATED and PROXIMITY are
        // stored.
        String normalized = mode.toUpperCase(Locale.ROOT);
        if (!normalized.equals("OPEN") && !normalized.equals("ISOLATED") && !normalized.equals("PROXIMITY")) {
            throw new IllegalArgumentException("Mode vocal invalide");
        }
        TeamClaimManager.setVoiceMode(team.method_1197(), normalized);
        return new ActionResult(true, "Mode vocal de « " + team.method_1197() + " » : " + normalized, "");
    }

    private static String resolveTeam(class_3222 actor, String requestedTeam) {
        // An operator's named team is returned without checking that it exists, unlike
        // requireTeam. Everyone else gets their own team's name.
        if (actor.method_5687(2) && requestedTeam != null && !requestedTeam.isBlank()) {
            return requestedTeam;
        }
        class_268 team = actor.method_5781();
        if (team == null) {
            throw new IllegalArgumentException("Vous devez appartenir a une equipe");
        }
        return team.method_1197();
    }

    public static void requireOperator(MinecraftServer server, class_3222 actor) {
        // Passes when server.method_3724() holds, whatever the player's level, or when the actor
        // passes the level-2 check. It is public so other code can reuse the same gate.
        if (!server.method_3724() && !actor.method_5687(2)) {
            throw new IllegalArgumentException("Droits operateur requis");
        }
    }

    private static int run(MinecraftServer server, String command) throws Exception {
        // The command runs through the server dispatcher with a command source raised to level 4,
        // so it works whatever the actor's own level. A result of zero or less becomes an
        // exception, which lets create roll back and lets apply report the failure.
        int changed = server.method_3734().method_9235().execute(command, server.method_3739().method_9206(4));
        if (changed <= 0) {
            throw new IllegalArgumentException("Aucune equipe ou joueur n'a ete modifie");
        }
        return changed;
    }

    private static class_268 requireTeam(MinecraftServer server, String name) {
        class_268 team = server.method_3845().method_1153(require(name, "Nom d'equipe requis"));
        if (team == null) {
            throw new IllegalArgumentException("Equipe introuvable");
        }
        return team;
    }

    private static class_3222 onlinePlayer(MinecraftServer server, String name) {
        String required = require(name, "Selectionnez un joueur connecte");
        // Names must be 1 to 16 letters, digits or underscores before the lookup. Anything else is
        // reported as invalid rather than offline.
        if (!required.matches("[A-Za-z0-9_]{1,16}")) {
            throw new IllegalArgumentException("Nom de joueur invalide");
        }
        class_3222 player = server.method_3760().method_14566(required);
        if (player == null) {
            throw new IllegalArgumentException("Ce joueur n'est plus connecte");
        }
        return player;
    }

    private static String require(String value, String message) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * null becomes "". Other values are trimmed and then cut to max characters: with max 16, a
     * 20-character name keeps its first 16.
     */
    private static String safe(String value, int max) {
        if (value == null) {
            return "";
        }
        String clean = value.trim();
        return clean.substring(0, Math.min(clean.length(), max));
    }

    private static void pruneInvitations() {
        long now = System.currentTimeMillis();
        // Entries with expiresAt strictly before now are dropped. One expiring exactly now is kept
        // for this call.
        INVITATIONS.entrySet().removeIf(entry -> entry.getValue().expiresAt() < now);
    }

    /**
     * Teams are listed in name order ignoring case. Each carries its members, leader, voice mode
     * and officers. Positions, health and the base are added only where the viewer may see them.
     * The root also lists all online players, the viewer's name, team and role, and any pending
     * invite.
     */
    public static String stateJson(MinecraftServer server, class_3222 viewer) {
        pruneInvitations();
        JsonObject root = new JsonObject();
        JsonArray teams = new JsonArray();
        server.method_3845().method_1159().stream()
                .sorted(Comparator.comparing(class_268::method_1197, String.CASE_INSENSITIVE_ORDER))
                .forEach(team -> {
                    JsonObject object = new JsonObject();
                    object.addProperty("name", team.method_1197());
                    JsonArray members = new JsonArray();
                    team.method_1204().stream().sorted(String.CASE_INSENSITIVE_ORDER).forEach(members::add);
                    object.add("members", members);
                    TeamClaimManager.TeamSnapshot snapshot = TeamClaimManager.snapshot(team.method_1197());
                    object.addProperty("leader", snapshot.leaderName());
                    object.addProperty("voice_mode", snapshot.voiceMode());
                    JsonArray officers = new JsonArray();
                    snapshot.officers().stream().sorted(String.CASE_INSENSITIVE_ORDER).forEach(officers::add);
                    object.add("officers", officers);
                    JsonArray onlineMembers = new JsonArray();
                    // Positions, health and the base are listed only for the viewer's own team, or
                    // for an operator. Members the player lookup misses appear only in "members".
                    boolean visible = viewer.method_5781() == team || viewer.method_5687(2);
                    for (String member : team.method_1204()) {
                        class_3222 memberPlayer = server.method_3760().method_14566(member);
                        if (!visible || memberPlayer == null) {
                            continue;
                        }
                        JsonObject position = new JsonObject();
                        position.addProperty("name", member);
                        // The dimension is sent as its identifier string so the client can match
                        // it against its own world.
                        position.addProperty("dimension", memberPlayer.method_51469().method_27983().method_29177().toString());
                        position.addProperty("x", memberPlayer.method_23317());
                        position.addProperty("y", memberPlayer.method_23318());
                        position.addProperty("z", memberPlayer.method_23321());
                        position.addProperty("health", memberPlayer.method_6032());
                        onlineMembers.add(position);
                    }
                    object.add("online_members", onlineMembers);
                    if (visible && snapshot.base() != null) {
                        JsonObject base = new JsonObject();
                        base.addProperty("dimension", snapshot.base().dimension());
                        base.addProperty("x", snapshot.base().x());
                        base.addProperty("y", snapshot.base().y());
                        base.addProperty("z", snapshot.base().z());
                        base.addProperty("radius", snapshot.base().radius());
                        // The chunk count is derived from the radius by TeamClaimManager rather
                        // than stored.
                        base.addProperty("chunks", TeamClaimManager.claimChunkCount(snapshot.base().radius()));
                        object.add("base", base);
                    }
                    teams.add(object);
                });
        root.add("teams", teams);
        JsonArray online = new JsonArray();
        Arrays.stream(server.method_3760().method_14580())
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .forEach(online::add);
        root.add("online_players", online);
        root.addProperty("viewer_name", viewer.method_7334().getName());
        class_268 viewerTeam = viewer.method_5781();
        root.addProperty("viewer_team", viewerTeam == null ? "" : viewerTeam.method_1197());
        // SANS_EQUIPE marks a viewer with no team. Otherwise the role string comes from
        // TeamClaimManager.
        root.addProperty("viewer_role", viewerTeam == null
                ? "SANS_EQUIPE"
                : TeamClaimManager.role(viewerTeam.method_1197(), viewer.method_7334().getName()));
        // Pruning ran at the top of this method, so any invite found here has not expired.
        Invitation invite = INVITATIONS.get(viewer.method_7334().getName().toLowerCase(Locale.ROOT));
        if (invite != null) {
            JsonObject inviteObject = new JsonObject();
            inviteObject.addProperty("team", invite.teamName());
            inviteObject.addProperty("from", invite.inviter());
            root.add("invite", inviteObject);
        }
        return GSON.toJson(root);
    }

    /**
     * teamName is resolved again on accept, and expiresAt is an absolute time in milliseconds.
     */
    private record Invitation(String teamName, String inviter, long expiresAt) {}

    /**
     * removedTeam is empty for every action except delete.
     */
    public record ActionResult(boolean success, String message, String removedTeam) {}
}
