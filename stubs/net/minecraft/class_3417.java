// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** SoundEvents. */
public final class class_3417 {
    public static final class_3414 field_17265 = new class_3414(class_2960.method_60655("minecraft", "field_17265"));

    private class_3417() {}
}
