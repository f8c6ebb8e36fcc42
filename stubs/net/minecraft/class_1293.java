// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** StatusEffectInstance. */
public final class class_1293 {
    private final class_6880<class_1291> type;
    private final int duration;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }
}
