// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Scoreboard: teams and which team each player name is in. */
public class class_269 {
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByPlayer = new LinkedHashMap<>();

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public Collection<class_268> method_1159() {
        return teams.values();
    }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    public void method_1191(class_268 team) {
        teams.remove(team.method_1197());
        team.players.forEach(teamsByPlayer::remove);
    }

    public boolean method_1172(String player, class_268 team) {
        method_1195(player);
        teamsByPlayer.put(player, team);
        return team.players.add(player);
    }

    public boolean method_1195(String player) {
        class_268 team = teamsByPlayer.remove(player);
        return team != null && team.players.remove(player);
    }

    public class_268 method_1164(String player) {
        return teamsByPlayer.get(player);
    }
}
