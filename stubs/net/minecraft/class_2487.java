// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** NbtCompound. */
public final class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * This stub keeps booleans as Boolean objects, whereas Minecraft stores them as byte tags.
     */
    public void method_10556(String key, boolean value) {
        values.put(key, value);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }
}
