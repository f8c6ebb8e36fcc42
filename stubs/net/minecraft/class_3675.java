// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** InputUtil. */
public final class class_3675 {
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {}

    public static class_306 method_15985(int keyCode, int scanCode) {
        return new class_306(keyCode);
    }

    /** Type. */
    public enum class_307 {
        field_1668
    }

    /** Key. */
    public record class_306(int method_1444) {
    }
}
