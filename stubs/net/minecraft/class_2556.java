// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** MessageType. */
public final class class_2556 {
    private class_2556() {}

    /** Parameters. */
    public static final class class_7602 {
    }
}
