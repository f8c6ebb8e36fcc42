// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** ItemStack with data components. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public boolean method_7960() {
        return count <= 0 || item == class_1802.field_8162;
    }

    public int method_7947() {
        return count;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    @Override
    public String toString() {
        // A custom name, when set, is added in quotes, which Minecraft's own toString leaves out.
        class_2561 name = method_57824(class_9334.field_49631);
        return count + " " + class_7923.field_41178.method_10221(method_7909()) + (name == null ? "" : " \"" + name.getString() + "\"");
    }
}
