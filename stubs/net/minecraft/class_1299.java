// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.function.BiFunction;

/** EntityType, named in French. */
public final class class_1299<T extends class_1297> {
    private final String name;
    private final class_1311 spawnGroup;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    public class_1299(String name, class_1311 spawnGroup, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.name = name;
        this.spawnGroup = spawnGroup;
        this.factory = factory;
    }

    public class_2561 method_5897() {
        return class_2561.method_43470(name);
    }

    public class_1311 method_5891() {
        return spawnGroup;
    }

    /** create: a new entity of this type, not yet spawned. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }
}
