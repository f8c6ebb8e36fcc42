/*
 * Maps a recognised French phrase to one target through tables keyed by normalised names. rebuild
 * fills a general table from the game's item and block names, the listed entities, and the fixed
 * potion, community and family word lists. It fills a second table from the custom dictionary
 * entries. match tries the custom table first, then the general one, and looks only for whole
 * words. Both maps are fully built before they are assigned, so a match on another thread reads
 * one complete table.
 */
package fr.lorredor.client;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/** Turns a recognised French phrase into one target: a block, item, entity, potion or family. */
public final class FrenchItemMatcher {
    /**
     * alias holds the name as given to put, before normalising.
     */
    public record Match(class_2960 id, String type, String alias) {
    }

    // Family key (id lorredor:<key>), then the words of its label on the manager screen.
    private static final String[][] FAMILIES = {
        {"logs", "bûche", "bois", "planche"},
        {"leaves", "feuille", "feuillage"},
        {"aquatic", "algue", "varech"},
        {"wool", "laine", "tapis", "lit"},
        {"concrete", "béton", "terre cuite", "verre"},
        {"doors", "porte", "trappe", "barrière"},
        {"slabs", "dalle", "escalier", "panneau"},
        {"copper", "cuivre"},
        {"ores", "minerai"},
        {"sand", "sable"},
        {"meat", "viande", "barbaque"},
        {"trees", "arbre"},
        {"ice", "glace"},
        {"stone", "pierre"},
        {"fluids", "eau", "lave"},
        {"potions", "potion", "élixir"},
        {"animals", "animaux"},
        {"monsters", "monstres"}
    };

    // French label, vanilla potion path.
    private static final String[][] POTIONS = {
        {"Potion de force", "strength"},
        {"Potion de rapidité", "swiftness"},
        {"Potion de lenteur", "slowness"},
        {"Potion de soin", "healing"},
        {"Potion de dégâts", "harming"},
        {"Potion de régénération", "regeneration"},
        {"Potion de poison", "poison"},
        {"Potion de résistance au feu", "fire_resistance"},
        {"Potion de vision nocturne", "night_vision"},
        {"Potion d'invisibilité", "invisibility"},
        {"Potion de saut", "leaping"},
        {"Potion de respiration aquatique", "water_breathing"},
        {"Potion de faiblesse", "weakness"},
        {"Potion de chute lente", "slow_falling"}
    };

    // Player word, vanilla path, type.
    private static final String[][] COMMUNITY = {
        {"craft", "crafting_table", "block"},
        {"spawner", "spawner", "block"},
        {"gapple", "golden_apple", "item"},
        {"pomme de notch", "enchanted_golden_apple", "item"},
        {"perle", "ender_pearl", "item"},
        {"xp", "experience_bottle", "item"}
    };

    /**
     * Vanilla entity paths whose display names become aliases; a path is used only if the registry
     * contains it.
     */
    private static final List<String> ENTITIES = List.of(
            "cow", "pig", "sheep", "chicken", "horse", "donkey", "rabbit", "goat", "fox", "wolf",
            "cat", "bee", "zombie", "skeleton", "creeper", "spider", "enderman", "witch", "slime",
            "phantom", "drowned", "husk");

    // Keyed by normalised alias; replaced whole, since match runs on the recognition thread.
    private volatile Map<String, Match> aliases = Map.of();
    private volatile Map<String, Match> custom = Map.of();
    /**
     * The last entries received, kept so each later rebuild recreates the custom table from them.
     */
    private List<ManagerClientState.DictionaryEntry> customEntries = List.of();

    /**
     * Copies the list, so later changes by the caller do not reach the matcher, then rebuilds both
     * tables.
     */
    public void setCustomAliases(List<ManagerClientState.DictionaryEntry> entries, class_310 client) {
        customEntries = List.copyOf(entries);
        rebuild(client);
    }

    public void rebuild(class_310 client) {
        // A later put wins when two names normalise alike: blocks over items, families last.
        Map<String, Match> table = new HashMap<>();
        class_7923.field_41178.forEach(item ->
                put(table, item.method_7848().getString(), "item", class_7923.field_41178.method_10221(item)));
        class_7923.field_41175.forEach(block ->
                put(table, block.method_9518().getString(), "block", class_7923.field_41175.method_10221(block)));
        for (String path : ENTITIES) {
            class_2960 id = vanilla(path);
            if (class_7923.field_41177.method_10250(id)) {
                put(table, class_7923.field_41177.method_10223(id).method_5897().getString(), "entity", id);
            }
        }
        // Example: "Potion de force" is stored as "potion de force" and, with the prefix stripped,
        // as "force". "Potion d'invisibilité" also gives "invisibilite".
        for (String[] potion : POTIONS) {
            put(table, potion[0], "potion", vanilla(potion[1]));
            // The effect name alone ("force") names the potion too.
            put(table, potion[0].replaceFirst("^Potion d(e |')", ""), "potion", vanilla(potion[1]));
        }
        for (String[] alias : COMMUNITY) {
            put(table, alias[0], alias[2], vanilla(alias[1]));
        }
        for (String[] family : FAMILIES) {
            for (int i = 1; i < family.length; i++) {
                put(table, family[i], "family", class_2960.method_60655("lorredor", family[0]));
            }
        }
        // A separate table lets match prefer any custom hit over a longer built-in one.
        Map<String, Match> customTable = new HashMap<>();
        for (ManagerClientState.DictionaryEntry entry : customEntries) {
            put(customTable, entry.alias(), entry.type(), class_2960.method_12829(entry.id()));
        }
        aliases = table;
        custom = customTable;
    }

    /** A custom alias found in the phrase wins; otherwise the longest alias found. */
    public Optional<Match> match(String text) {
        // The spaces make matches whole words: "sable" is found in "du sable rouge", but "eau" is
        // not found inside "chapeau". With no custom hit, "potion de force" contains the keys
        // "force", "potion" and "potion de force", and the 15-character key wins.
        String phrase = " " + normalize(text) + " ";
        Optional<Match> found = longest(custom, phrase);
        return found.isPresent() ? found : longest(aliases, phrase);
    }

    /**
     * Display rows: the French label, then "Potion · " and the vanilla potion id.
     */
    public static List<String[]> potionDictionaryEntries(class_310 client) {
        List<String[]> rows = new ArrayList<>();
        for (String[] potion : POTIONS) {
            rows.add(new String[] {potion[0], "Potion · " + vanilla(potion[1])});
        }
        return rows;
    }

    public static List<String[]> communityDictionaryEntries() {
        List<String[]> rows = new ArrayList<>();
        for (String[] alias : COMMUNITY) {
            rows.add(new String[] {alias[0], "Alias · " + vanilla(alias[1])});
        }
        return rows;
    }

    public static List<String> supportedEntities() {
        return ENTITIES;
    }

    /**
     * Tests every entry against the phrase. Between keys of equal length, the result depends on
     * the map's iteration order.
     */
    private static Optional<Match> longest(Map<String, Match> table, String phrase) {
        return table.entrySet().stream()
                .filter(entry -> phrase.contains(" " + entry.getKey() + " "))
                .max(Comparator.comparingInt(entry -> entry.getKey().length()))
                .map(Map.Entry::getValue);
    }

    private static void put(Map<String, Match> table, String alias, String type, class_2960 id) {
        String key = normalize(alias);
        // A name with no letters left would match a phrase with no words.
        if (!key.isEmpty()) {
            table.put(key, new Match(id, type, alias));
        }
    }

    private static class_2960 vanilla(String path) {
        return class_2960.method_60655("minecraft", path);
    }

    /**
     * Lower-cases the text, splits accents off and drops them, then turns each run of other
     * characters into one space. "Bûche de chêne" becomes "buche de chene".
     */
    private static String normalize(String text) {
        String plain = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        return plain.replaceAll("[^a-z0-9]+", " ").trim();
    }
}
