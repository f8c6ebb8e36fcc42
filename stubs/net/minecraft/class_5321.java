// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** RegistryKey. */
public final class class_5321<T> {
    private final class_2960 value;

    public class_5321(class_2960 value) {
        this.value = value;
    }

    public class_2960 method_29177() {
        return value;
    }
}
