/*
 * Carries out what a recognised spoken target does on the server. apply runs for each spoken-item
 * packet. It resolves the target into sets of block, item and entity ids plus an optional potion
 * id, and checks it against the server dictionary. It then runs each effect whose flag is enabled
 * and reports all the counts to the speaker in one chat line. traps is called once a second with
 * the stored microphone statuses. The helpers expand family keys by scanning the game registries
 * with path patterns, and test stacks against the target.
 */
package fr.lorredor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import fr.lorredor.dictionary.ServerDictionary;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.MicrophoneStatusPayload;
import fr.lorredor.network.SpokenItemPayload;
import fr.lorredor.team.TeamClaimManager;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1844;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** The rules tab's six effects: what a spoken target does to the world, and the microphone traps. */
public final class VoiceEffects {
    /**
     * Item ids whose stacks may carry potion contents; matches runs the potion comparison only for
     * these.
     */
    private static final Set<String> POTION_ITEMS = Set.of("minecraft:potion", "minecraft:splash_potion", "minecraft:lingering_potion");

    private VoiceEffects() {}

    /**
     * A family target skips the dictionary check; any other type must pass
     * ServerDictionary.validTarget. Example: type "block" with id "minecraft:sand" puts that id in
     * both blocks and items. Sand blocks around the speaker, sand in inventories and dropped sand
     * are then all affected, each by its own flag.
     */
    public static void apply(class_3222 speaker, SpokenItemPayload payload, ManagerSettingsPayload settings) {
        Set<class_2960> blocks = new HashSet<>();
        Set<class_2960> items = new HashSet<>();
        Set<class_2960> entities = new HashSet<>();
        String potion = null;
        // A null result here makes the target invalid.
        class_2960 id = class_2960.method_12829(payload.id());
        boolean valid = id != null && (payload.type().equals("family") || ServerDictionary.validTarget(payload.type(), id));
        if (valid) {
            switch (payload.type()) {
                case "family" -> family(id.method_12832(), blocks, items, entities);
                case "block" -> {
                    blocks.add(id);
                    items.add(id);
                }
                case "item" -> items.add(id);
                case "entity" -> entities.add(id);
                // Any type other than the four above is handled as a potion target. Its id text is
                // what matches compares with a stack's potion.
                default -> potion = id.toString();
            }
        }
        StringBuilder line = new StringBuilder("§d[Voix] §f« " + payload.text() + " » -> " + payload.type() + ":" + payload.id());
        // An invalid target is reported and stops here, so no effect runs.
        if (!valid) {
            speaker.method_7353(class_2561.method_43470(line + " · §ccible invalide"), false);
            return;
        }
        MinecraftServer server = speaker.method_5682();
        class_3218 world = speaker.method_51469();
        if (settings.enabled(1)) {
            line.append(" · blocs ").append(clearBlocks(speaker, world, blocks, settings.chunkRadius()));
        }
        // Flag 2 clears every slot of every online player, not only the speaker. The figure
        // appended is the total item count removed, not the number of stacks.
        if (settings.enabled(2)) {
            int removed = 0;
            for (class_3222 player : server.method_3760().method_14571()) {
                class_1661 inventory = player.method_31548();
                for (int slot = 0; slot < inventory.method_5439(); slot++) {
                    class_1799 stack = inventory.method_5438(slot);
                    if (matches(stack, items, potion)) {
                        removed += stack.method_7947();
                        inventory.method_5447(slot, class_1799.field_8037);
                    }
                }
            }
            line.append(" · inventaires ").append(removed);
        }
        // Flag 4 covers dropped item entities in every world the server iterates, matched the same
        // way as inventory stacks.
        if (settings.enabled(4)) {
            int discarded = 0;
            for (class_3218 each : server.method_3738()) {
                for (class_1297 entity : each.method_27909()) {
                    if (entity instanceof class_1542 item && matches(item.method_6983(), items, potion)) {
                        entity.method_31472();
                        discarded++;
                    }
                }
            }
            line.append(" · au sol ").append(discarded);
        }
        // Flag 8 searches a cube of side 2r centred on the speaker in the speaker's world: 64
        // blocks across at the default radius 32. Players and hostile types are excluded.
        if (settings.enabled(8)) {
            double r = settings.entityRadius();
            double x = speaker.method_23317(), y = speaker.method_23318(), z = speaker.method_23321();
            List<class_1297> victims = world.method_8333(speaker, new class_238(x - r, y - r, z - r, x + r, y + r, z + r),
                    entity -> entity instanceof class_1309 && !(entity instanceof class_1657)
                            && entities.contains(class_7923.field_41177.method_10221(entity.method_5864()))
                            && !hostile(entity.method_5864()));
            victims.forEach(class_1297::method_5768);
            line.append(" · passifs ").append(victims.size());
        }
        // Flag 16 handles each hostile type in the target set. It creates hostileSpawnCount
        // entities of that type at the speaker's height, at a random angle and under 6 blocks
        // away. With the default count 5, each type yields up to 5. A type that returns null on
        // creation is skipped and not counted.
        if (settings.enabled(16)) {
            int spawned = 0;
            ThreadLocalRandom random = ThreadLocalRandom.current();
            for (class_1299<?> type : class_7923.field_41177) {
                if (!hostile(type) || !entities.contains(class_7923.field_41177.method_10221(type))) continue;
                for (int i = 0; i < settings.hostileSpawnCount(); i++) {
                    class_1297 entity = type.method_5883(world);
                    if (entity == null) continue;
                    double angle = random.nextDouble(2 * Math.PI), distance = random.nextDouble(6);
                    entity.method_5814(speaker.method_23317() + Math.cos(angle) * distance, speaker.method_23318(),
                            speaker.method_23321() + Math.sin(angle) * distance);
                    world.method_8649(entity);
                    spawned++;
                }
            }
            line.append(" · hostiles ").append(spawned);
        }
        speaker.method_7353(class_2561.method_43470(line.toString()), false);
    }

    /** Once a second: a player whose microphone is off, and who is not exempt, is slowed for 2 to 3 seconds. */
    public static void traps(MinecraftServer server, Map<UUID, MicrophoneStatusPayload> statuses, ManagerSettingsPayload settings) {
        // Flag 32 gates the whole check. A player with no report yet is skipped, and so is one
        // whose client reports no microphone. The effect lasts 40 plus 0 to 20 ticks, at amplifier
        // 1.
        if (!settings.enabled(32)) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            MicrophoneStatusPayload status = statuses.get(player.method_5667());
            if (status != null && !status.running() && !status.noMicrophone()) {
                player.method_6092(new class_1293(class_1294.field_5909, 40 + ThreadLocalRandom.current().nextInt(21), 1));
                player.method_7353(class_2561.method_43470("§c[Voix] Micro coupe : piege declenche"), true);
            }
        }
    }

    /** Whole-height purge of the chunks around the speaker, sparing other teams' claims. */
    private static int clearBlocks(class_3222 speaker, class_3218 world, Set<class_2960> blocks, int radius) {
        // A speaker with no team compares as an empty name, so for them only chunks whose claim is
        // empty are cleared.
        class_268 team = speaker.method_5781();
        String own = team == null ? "" : team.method_1197();
        // Shifting right by 4 gives the chunk coordinate and floors negative values: block x -5
        // gives chunk -1, and x 37 gives chunk 2. With radius 2, the loops cover 5 by 5 = 25
        // chunks.
        int chunkX = speaker.method_31477() >> 4, chunkZ = speaker.method_31479() >> 4;
        int cleared = 0;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int cx = chunkX - radius; cx <= chunkX + radius; cx++) {
            for (int cz = chunkZ - radius; cz <= chunkZ + radius; cz++) {
                // The claim is read once per chunk, at its corner column at y 0, and that answer
                // applies to the whole chunk.
                String claim = TeamClaimManager.claimTeamAt(world, new class_2338(cx << 4, 0, cz << 4));
                if (!claim.isEmpty() && !claim.equals(own)) continue;
                for (int x = cx << 4; x < (cx << 4) + 16; x++) {
                    for (int z = cz << 4; z < (cz << 4) + 16; z++) {
                        for (int y = world.method_31607(); y < world.method_31600(); y++) {
                            pos.method_10103(x, y, z);
                            // Each block's registry id is tested against the target set, and a
                            // match is replaced with the default state of class_2246.field_10124.
                            if (blocks.contains(class_7923.field_41175.method_10221(world.method_8320(pos).method_26204()))) {
                                world.method_8501(pos, class_2246.field_10124.method_9564());
                                cleared++;
                            }
                        }
                    }
                }
            }
        }
        return cleared;
    }

    /** A stack matches by its item id, or, for a potion target, by the potion it holds. */
    private static boolean matches(class_1799 stack, Set<class_2960> items, String potion) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (items.contains(id)) return true;
        if (potion == null || !POTION_ITEMS.contains(id.toString())) return false;
        class_1844 contents = stack.method_57824(class_9334.field_49651);
        return contents != null && contents.comp_2378().map(entry -> entry.method_55840().equals(potion)).orElse(false);
    }

    private static boolean hostile(class_1299<?> type) {
        return type.method_5891() == class_1311.field_6302;
    }

    /** Expands family lorredor:<key> (GAPS.md section 4); a block family also covers the blocks' items. */
    private static void family(String key, Set<class_2960> blocks, Set<class_2960> items, Set<class_2960> entities) {
        // "monsters" adds every hostile type, and "animals" adds every other entity type in the
        // registry.
        switch (key) {
            case "animals", "monsters" -> {
                for (class_1299<?> type : class_7923.field_41177) {
                    if (hostile(type) == key.equals("monsters")) entities.add(class_7923.field_41177.method_10221(type));
                }
            }
            // These two keys scan only the item registry. Every other key scans the block registry
            // and adds each hit to both sets. An unknown key fails covers for every path, so it
            // adds nothing.
            case "meat", "potions" -> ids(class_7923.field_41178).stream().filter(id -> covers(key, id.method_12832())).forEach(items::add);
            default -> ids(class_7923.field_41175).stream().filter(id -> covers(key, id.method_12832())).forEach(id -> {
                blocks.add(id);
                items.add(id);
            });
        }
    }

    /**
     * String.matches needs the whole path to fit the pattern: "oak_log" and "stripped_oak_log" fit
     * logs, but sand fits only the exact paths sand and red_sand. Stone is looser, taking any path
     * containing "stone" or ending in "_bricks".
     */
    private static boolean covers(String key, String path) {
        return switch (key) {
            case "logs" -> path.matches(".*_(log|wood|planks|stem|hyphae)");
            case "leaves" -> path.endsWith("_leaves");
            case "aquatic" -> path.matches("kelp|kelp_plant|seagrass|tall_seagrass");
            case "wool" -> path.matches(".*_(wool|carpet|bed)");
            case "concrete" -> path.matches(".*(concrete|terracotta|glass).*");
            case "doors" -> path.matches(".*_(door|trapdoor|fence|fence_gate)");
            case "slabs" -> path.matches(".*_(slab|stairs|sign)");
            case "copper" -> path.contains("copper");
            case "ores" -> path.endsWith("_ore");
            case "sand" -> path.matches("sand|red_sand");
            case "meat" -> path.matches("(cooked_)?(beef|porkchop|chicken|mutton|rabbit|cod|salmon)|rotten_flesh");
            case "trees" -> covers("logs", path) || covers("leaves", path);
            case "ice" -> path.matches("ice|packed_ice|blue_ice");
            case "stone" -> path.contains("stone") || path.endsWith("_bricks");
            case "fluids" -> path.matches("water|lava");
            case "potions" -> path.matches("potion|splash_potion|lingering_potion");
            default -> false;
        };
    }

    /**
     * Copies every id of the registry into a list so the family filters can run as streams.
     */
    private static <T> List<class_2960> ids(class_2378<T> registry) {
        List<class_2960> ids = new ArrayList<>();
        registry.forEach(value -> ids.add(registry.method_10221(value)));
        return ids;
    }
}
