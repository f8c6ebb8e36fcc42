// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Registry: values by identifier, in registration order. */
public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> values = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    /** Registry.register. */
    public static <T> T method_10230(class_2378<? super T> registry, class_2960 id, T value) {
        // Registering an id again silently overwrites it here, whereas Minecraft's registry
        // rejects a duplicate registration.
        registry.values.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public boolean method_10250(class_2960 id) {
        return values.containsKey(id);
    }

    public T method_10223(class_2960 id) {
        return values.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return values.values().iterator();
    }
}
