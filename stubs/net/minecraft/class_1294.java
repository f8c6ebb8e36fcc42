// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** StatusEffects. */
public final class class_1294 {
    public static final class_6880<class_1291> field_5909 = new class_6880<>(class_2960.method_60655("minecraft", "slowness"), new class_1291());

    private class_1294() {}
}
