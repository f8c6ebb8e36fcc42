// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** MathHelper. */
public final class class_3532 {
    private class_3532() {}

    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
