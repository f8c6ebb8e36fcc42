// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Items: the ones the mod names. */
public final class class_1802 {
    public static final class_1792 field_8162 = class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(class_2246.field_10124));
    public static final class_1792 field_38747 = register("recovery_compass", "Boussole de récupération");
    public static final class_1792 field_39057 = register("goat_horn", "Corne de chèvre");

    private class_1802() {}

    public static class_1792 register(String path, String name) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), new class_1792(name));
    }
}
