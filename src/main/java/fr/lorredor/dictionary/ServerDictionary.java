/*
 * Keeps up to 96 custom aliases, each naming a type and an id, in memory and in a pretty-printed
 * JSON array at lorredor/custom-dictionary.json under the Fabric config directory. load sets that
 * path and fills the list. replaceFromJson checks a whole array before swapping it in, and json
 * serialises the list, which save writes back. Until load has run, file is null and save writes
 * nothing, so replacements then change memory only.
 */
package fr.lorredor.dictionary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ServerDictionary {
    public record Entry(String alias, String type, String id) {}
    public record UpdateResult(boolean success, String message) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int MAX_ENTRIES = 96;
    private static final Set<String> TYPES = Set.of("item", "block", "entity", "potion");
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static Path file;

    private ServerDictionary() {}

    public static synchronized void load() {
        file = FabricLoader.getInstance().getConfigDir()
                .resolve("lorredor").resolve("custom-dictionary.json");
        // Cleared first so that a missing file, a read error or a rejected array leaves the
        // dictionary empty instead of keeping older entries.
        ENTRIES.clear();
        try {
            if (Files.isRegularFile(file)) {
                // Passes save as false, since the content was just read from this file.
                replaceFromJson(Files.readString(file, StandardCharsets.UTF_8), false);
            }
        } catch (Exception ignored) {
            ENTRIES.clear();
        }
    }

    public static synchronized UpdateResult replaceFromJson(String json) {
        return replaceFromJson(json, true);
    }

    /**
     * Every element is checked before ENTRIES is touched, so the first bad one fails the whole
     * update and leaves the list unchanged. A non-array root, a non-object element or a missing
     * alias, type or id field throws and ends in the generic invalid-JSON result.
     */
    private static UpdateResult replaceFromJson(String json, boolean save) {
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            if (array.size() > MAX_ENTRIES) return new UpdateResult(false, "96 entrées personnalisées maximum");
            List<Entry> validated = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                String alias = object.get("alias").getAsString().trim();
                String type = object.get("type").getAsString().toLowerCase(Locale.ROOT).trim();
                class_2960 id = class_2960.method_12829(object.get("id").getAsString().trim());
                // Measured after trimming, so "  ab  " counts as 2 characters and is rejected.
                if (alias.length() < 3 || alias.length() > 64) {
                    return new UpdateResult(false, "Chaque mot doit contenir entre 3 et 64 caractères");
                }
                // The type is lower-cased first, so Item passes. A null id, an id over 128
                // characters or one that validTarget refuses all give the same message.
                if (!TYPES.contains(type) || id == null || id.toString().length() > 128 || !validTarget(type, id)) {
                    return new UpdateResult(false, "Cible invalide pour « " + alias + " »");
                }
                // French lower-casing makes Épée and épée the same key, so the second one fails
                // the whole update.
                String key = alias.toLowerCase(Locale.FRENCH);
                if (!seen.add(key)) return new UpdateResult(false, "Alias en double : " + alias);
                validated.add(new Entry(alias, type, id.toString()));
            }
            List<Entry> previous = List.copyOf(ENTRIES);
            ENTRIES.clear();
            ENTRIES.addAll(validated);
            try {
                if (save) save();
            } catch (Exception exception) {
                // A file that cannot be written keeps the dictionary as it was, in memory too.
                ENTRIES.clear();
                ENTRIES.addAll(previous);
                return new UpdateResult(false, "Impossible d'enregistrer le dictionnaire");
            }
            return new UpdateResult(true, ENTRIES.size() + " entrées personnalisées enregistrées");
        } catch (Exception exception) {
            return new UpdateResult(false, "Dictionnaire JSON invalide");
        }
    }

    /**
     * Item, block and entity ids must pass method_10250 on their class_7923 field. Potion ids are
     * not looked up: only method_12836 must equal minecraft. Any other type gives false.
     */
    public static boolean validTarget(String type, class_2960 id) {
        return switch (type) {
            case "item" -> class_7923.field_41178.method_10250(id);
            case "block" -> class_7923.field_41175.method_10250(id);
            case "entity" -> class_7923.field_41177.method_10250(id);
            case "potion" -> id.method_12836().equals("minecraft");
            default -> false;
        };
    }

    public static synchronized String json() {
        JsonArray array = new JsonArray();
        for (Entry entry : ENTRIES) {
            JsonObject object = new JsonObject();
            object.addProperty("alias", entry.alias());
            object.addProperty("type", entry.type());
            object.addProperty("id", entry.id());
            array.add(object);
        }
        return GSON.toJson(array);
    }

    /**
     * Overwrites the whole file with json() plus a line separator. An exception here reaches
     * replaceFromJson, which restores the previous list.
     */
    private static void save() throws Exception {
        if (file == null) return;
        Files.createDirectories(file.getParent());
        Files.writeString(file, json() + System.lineSeparator(), StandardCharsets.UTF_8);
    }
}
