/*
 * Draws a stack of HUD rows above the bottom centre of the window for the player's team: the team
 * base, the newest active ping, and up to three other online members. A row in the player's
 * dimension shows a rotating arrow with a distance; a row elsewhere shows a muted label instead.
 * render reads team and ping data from ManagerClientState and hands each row to drawDirection or
 * drawLabel, placing rows from the bottom upward 16 pixels apart.
 */
package fr.lorredor.client;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
final class TeamBaseHud {
    private static final int CYAN = 0xFF49DDD3;
    private static final int PURPLE = 0xFFA285FF;
    private static final int GREEN = 0xFF5CE69A;
    private static final int RED = 0xFFFF687F;
    private static final int MUTED = 0xFFAAB5C8;

    private TeamBaseHud() {
    }

    /**
     * Returns without drawing when field_1724 or field_1687 is null, when field_1690.field_1842 is
     * set, or when ManagerClientState has no team for the player's name. The first row sits 49
     * pixels above the bottom of the window, and every drawn row moves y up by 16. With a base, a
     * ping and three members, the top row ends 64 pixels higher.
     */
    static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
            return;
        }
        ManagerClientState.TeamEntry team = ManagerClientState.teamForPlayer(client.field_1724.method_7334().getName());
        if (team == null) {
            return;
        }

        int centerX = client.method_22683().method_4486() / 2;
        int y = client.method_22683().method_4502() - 49;
        // Dimension identifier as a string, compared with the base, ping and member dimensions to
        // choose between an arrow row and an other-dimension label.
        String dimension = client.field_1687.method_27983().method_29177().toString();

        if (team.base() != null) {
            ManagerClientState.BaseEntry base = team.base();
            if (dimension.equals(base.dimension())) {
                drawDirection(context, client, centerX, y, "BASE", base.x(), base.z(), CYAN);
            } else {
                drawLabel(context, client, centerX, y, "◆ BASE · AUTRE DIMENSION", MUTED);
            }
            y -= 16;
        }

        List<ManagerClientState.PingEntry> pings = ManagerClientState.activePings();
        if (!pings.isEmpty()) {
            // Only the last entry of activePings is shown; DANGER, ENNEMI and INTRUSION pings are
            // red, any other type purple.
            ManagerClientState.PingEntry ping = pings.getLast();
            int color = ping.type().equals("DANGER") || ping.type().equals("ENNEMI") || ping.type().equals("INTRUSION") ? RED : PURPLE;
            if (dimension.equals(ping.dimension())) {
                drawDirection(context, client, centerX, y, "PING " + ping.type(), ping.x(), ping.z(), color);
            } else {
                drawLabel(context, client, centerX, y, "PING " + ping.type() + " · AUTRE DIM.", MUTED);
            }
            y -= 16;
        }

        String self = client.field_1724.method_7334().getName();
        // Other members are matched by case-insensitive name, sorted nearest first and capped at
        // three. Members in another dimension sort as Double.MAX_VALUE, so they only fill slots
        // left after same-dimension members.
        List<ManagerClientState.OnlineMember> nearby = team.onlineMembers().stream()
                .filter(member -> !member.name().equalsIgnoreCase(self))
                .sorted(Comparator.comparingDouble(member -> distanceSquared(client, member)))
                .limit(3)
                .toList();
        for (ManagerClientState.OnlineMember member : nearby) {
            if (dimension.equals(member.dimension())) {
                // Health is rounded and floored at zero, so -0.4 shows as 0♥ and 7.6 as 8♥.
                String label = member.name() + " " + Math.max(0, Math.round(member.health())) + "♥";
                drawDirection(context, client, centerX, y, label, member.x(), member.z(), GREEN);
            } else {
                drawLabel(context, client, centerX, y, member.name() + " · AUTRE DIM.", MUTED);
            }
            y -= 16;
        }
    }

    /**
     * Horizontal squared distance used only for ordering; skipping the square root leaves the
     * order unchanged.
     */
    private static double distanceSquared(class_310 client, ManagerClientState.OnlineMember member) {
        if (!client.field_1687.method_27983().method_29177().toString().equals(member.dimension())) {
            return Double.MAX_VALUE;
        }
        double dx = member.x() - client.field_1724.method_23317();
        double dz = member.z() - client.field_1724.method_23321();
        return dx * dx + dz * dz;
    }

    private static void drawDirection(
            class_332 graphics,
            class_310 client,
            int centerX,
            int y,
            String label,
            double targetX,
            double targetZ,
            int color
    ) {
        // Adding 0.5 aims at the centre of the target block. atan2(-dx, dz) gives 0° for a target
        // straight along +z and 90° for one along -x (dx=-10, dz=0 gives atan2(10, 0));
        // subtracting method_36454() turns that into the angle the arrow is rotated by.
        double dx = (targetX + 0.5D) - client.field_1724.method_23317();
        double dz = (targetZ + 0.5D) - client.field_1724.method_23321();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float relativeYaw = class_3532.method_15393(targetYaw - client.field_1724.method_36454());

        String text = label + " " + distance + " m";
        int labelWidth = client.field_1772.method_1727(text);
        // The background spans the text width plus 18 pixels on each side. The arrow is translated
        // to 9 pixels inside its left edge and drawn near the origin, so the rotation turns it in
        // place. The distance text is drawn only after method_22909.
        graphics.method_25294(centerX - labelWidth / 2 - 18, y - 3, centerX + labelWidth / 2 + 18, y + 12, 0xB0101726);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX - labelWidth / 2 - 9, y + 4, 0.0F);
        graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(relativeYaw));
        graphics.method_25300(client.field_1772, "▲", 0, -4, color);
        graphics.method_51448().method_22909();
        graphics.method_25300(client.field_1772, text, centerX + 6, y, color);
    }

    private static void drawLabel(class_332 graphics, class_310 client, int centerX, int y, String text, int color) {
        // The box is the text width plus 12, centred on centerX.
        int width = client.field_1772.method_1727(text) + 12;
        graphics.method_25294(centerX - width / 2, y - 3, centerX + width / 2, y + 12, 0xB0101726);
        graphics.method_25300(client.field_1772, text, centerX, y, color);
    }
}
