// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** ScreenHandler. */
public class class_1703 {
    public void method_7623() {
    }
}
