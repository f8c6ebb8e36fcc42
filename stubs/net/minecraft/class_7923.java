// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Registries. */
public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();

    private class_7923() {}
}
