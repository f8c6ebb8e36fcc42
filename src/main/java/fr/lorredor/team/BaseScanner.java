/*
 * Hands out a marked item whose use estimates whether more containers, construction blocks and
 * creatures lie above or below the user. initialize hooks Fabric's item-use event, and giveScanner
 * builds the stack with a MARKER flag that isScanner checks. scan applies a COOLDOWN_TICKS
 * cooldown and runs measure once for each half of a square column. It then counts matching
 * entities in a box around the same origin and reports the half whose Signal scores higher.
 */
package fr.lorredor.team;

import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class BaseScanner {
    private static final String MARKER = "lorredor_base_scanner";
    /**
     * x and z each run from 18 below to 18 above the origin, giving 37 values per axis and 1,369
     * columns in all.
     */
    private static final int HORIZONTAL_RADIUS = 18;
    /**
     * The upper half spans the origin row and the 64 rows above it (65 rows); the lower half spans
     * the 64 rows beneath.
     */
    private static final int VERTICAL_RADIUS = 64;
    private static final int COOLDOWN_TICKS = 200;
    /**
     * Tested against the block of each scanned state. Set.of rejects duplicate elements, so
     * listing a block twice fails when the class initialises.
     */
    private static final Set<class_2248> CONSTRUCTION_BLOCKS = Set.of(
            class_2246.field_9980, class_2246.field_10181, class_2246.field_16333, class_2246.field_16334,
            class_2246.field_10034, class_2246.field_10380, class_2246.field_16328, class_2246.field_10312,
            class_2246.field_10200, class_2246.field_10228, class_2246.field_10282, class_2246.field_10560,
            class_2246.field_10615, class_2246.field_10485, class_2246.field_10333, class_2246.field_10535,
            class_2246.field_10105, class_2246.field_10414, class_2246.field_10327, class_2246.field_23152,
            class_2246.field_10316, class_2246.field_10033, class_2246.field_10285, class_2246.field_10104,
            class_2246.field_10056, class_2246.field_10445, class_2246.field_10161, class_2246.field_9975,
            class_2246.field_10148, class_2246.field_10334, class_2246.field_10218, class_2246.field_10075,
            class_2246.field_37577, class_2246.field_42751, class_2246.field_40294, class_2246.field_22126,
            class_2246.field_22127, class_2246.field_10336, class_2246.field_22092, class_2246.field_16541,
            class_2246.field_22110);

    private BaseScanner() {}

    public static void initialize() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // A scan starts only for a stack that isScanner accepts, used by a class_3222 player
            // while world.field_9236 is false. Any other use returns method_22430 with the stack
            // unchanged.
            if (world.field_9236 || !(player instanceof class_3222 serverPlayer) || !isScanner(stack)) {
                return class_1271.method_22430(stack);
            }
            scan(serverPlayer);
            return class_1271.method_22427(stack);
        });
    }

    public static void giveScanner(class_3222 player, String teamName) {
        class_1799 scanner = new class_1799(class_1802.field_38747);
        class_2487 nbt = new class_2487();
        nbt.method_10556(MARKER, true);
        nbt.method_10582("team", teamName == null ? "" : teamName);
        scanner.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        scanner.method_57379(class_9334.field_49631, class_2561.method_43470("Detecteur de bases")
                .method_27695(class_124.field_1076, class_124.field_1067));
        player.method_31548().method_7398(scanner);
        player.field_7512.method_7623();
        player.method_7353(class_2561.method_43470("§d[Detecteur] §fClic droit : analyse les coffres, constructions et entites au-dessus ou en dessous."), false);
    }

    private static boolean isScanner(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_38747)) return false;
        class_9279 data = stack.method_57824(class_9334.field_49628);
        // The item must be class_1802.field_38747 and the component must hold MARKER set to true.
        // An item of that kind without the flag, or with it false, is not a scanner.
        return data != null && data.method_57450(MARKER) && data.method_57463().method_10577(MARKER);
    }

    private static void scan(class_3222 player) {
        class_1799 stack = player.method_6047();
        // The hand from the event is not passed in, so the stack is found again: the method_6047
        // stack first, then the method_6079 one.
        if (!isScanner(stack)) stack = player.method_6079();
        if (!isScanner(stack)) return;
        // The use event runs before the game's own cooldown check, so the cooldown is checked here.
        if (player.method_7357().method_7904(stack.method_7909())) return;
        // Set before the block loops, so a second use within COOLDOWN_TICKS stops at the check
        // above without scanning.
        player.method_7357().method_7906(stack.method_7909(), COOLDOWN_TICKS);

        class_3218 world = player.method_51469();
        class_2338 origin = player.method_24515();
        // Each call visits up to 88,985 positions above or 87,616 below (1,369 columns times 65 or
        // 64 rows).
        Signal above = measure(world, origin, true);
        Signal below = measure(world, origin, false);

        class_238 box = new class_238(origin).method_1009(HORIZONTAL_RADIUS, VERTICAL_RADIUS, HORIZONTAL_RADIUS);
        int aboveEntities = 0;
        int belowEntities = 0;
        for (class_1297 entity : world.method_8333(player, box, candidate -> candidate instanceof class_1309 && !(candidate instanceof class_1657))) {
            // An entity at or above the origin row counts as above, matching measure, whose upper
            // half starts at that row.
            if (entity.method_23318() >= origin.method_10264()) aboveEntities++;
            else belowEntities++;
        }
        above = above.withEntities(aboveEntities);
        below = below.withEntities(belowEntities);
        // A tie goes to above. strongest is always one of the two objects, so the reference test
        // on the next line picks the matching label.
        Signal strongest = above.score() >= below.score() ? above : below;
        String direction = strongest == above ? "AU-DESSUS" : "EN DESSOUS";
        // Example: 2 containers, 10 construction blocks and 3 entities score 2×14 + 10 + 3×3 = 47,
        // shown as FORT.
        String message = "§d[Detecteur] §fSignal " + level(strongest.score())
                + " §b" + direction
                + " §7· coffres " + strongest.containers()
                + " · structure " + strongest.construction()
                + " · entites " + strongest.entities();
        player.method_7353(class_2561.method_43470(message), true);
    }

    private static Signal measure(class_3218 world, class_2338 origin, boolean above) {
        // Example with origin row 70: above covers rows 70 to 134 and below covers rows 6 to 69,
        // before both are clamped to method_31607 through method_31600 minus one. A range left
        // with minY above maxY scans nothing.
        int minY = above ? origin.method_10264() : origin.method_10264() - VERTICAL_RADIUS;
        int maxY = above ? origin.method_10264() + VERTICAL_RADIUS : origin.method_10264() - 1;
        minY = Math.max(world.method_31607(), minY);
        maxY = Math.min(world.method_31600() - 1, maxY);
        int containers = 0;
        int construction = 0;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int x = origin.method_10263() - HORIZONTAL_RADIUS; x <= origin.method_10263() + HORIZONTAL_RADIUS; x++) {
            for (int z = origin.method_10260() - HORIZONTAL_RADIUS; z <= origin.method_10260() + HORIZONTAL_RADIUS; z++) {
                for (int y = minY; y <= maxY; y++) {
                    cursor.method_10103(x, y, z);
                    // Positions where method_22340 is false are skipped and add to neither count.
                    if (!world.method_22340(cursor)) continue;
                    class_2586 blockEntity = world.method_8321(cursor);
                    // One position can add to both counts when its block entity is a class_1263
                    // and its block is listed.
                    if (blockEntity instanceof class_1263) containers++;
                    class_2680 state = world.method_8320(cursor);
                    if (CONSTRUCTION_BLOCKS.contains(state.method_26204())) construction++;
                }
            }
        }
        return new Signal(containers, construction, 0);
    }

    /**
     * One container alone scores 14 and stays FAIBLE; two score 28 and reach MOYEN.
     */
    private static String level(int score) {
        if (score >= 90) return "§cTRES FORT";
        if (score >= 45) return "§6FORT";
        if (score >= 18) return "§eMOYEN";
        return "§7FAIBLE";
    }

    private record Signal(int containers, int construction, int entities) {
        // Containers weigh most, then nearby creatures, then construction blocks.
        int score() { return containers * 14 + construction + entities * 3; }
        Signal withEntities(int count) { return new Signal(containers, construction, count); }
    }
}
