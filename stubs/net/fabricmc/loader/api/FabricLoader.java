// Stand-in for Fabric (the mod loader and its API), not the real thing.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game directory is the system property lorredor.runDir ("run" by default). Entrypoints are
 * read from every fabric.mod.json on the class path; each class is created once.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("lorredor.runDir", "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has(key)) {
                        continue;
                    }
                    for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                        // The adapter key of an object entry is ignored, and the value must name a
                        // class with a no-argument constructor; Fabric's default adapter also
                        // accepts Class::member references.
                        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        Object instance = instances.get(name);
                        if (instance == null) {
                            instance = Class.forName(name).getDeclaredConstructor().newInstance();
                            instances.put(name, instance);
                        }
                        result.add(type.cast(instance));
                    }
                }
            }
        } catch (Exception exception) {
            // Fabric throws EntrypointException here instead.
            throw new RuntimeException("Could not create the " + key + " entrypoints", exception);
        }
        return result;
    }
}
