// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/**
 * Blocks: the ones the mod names. Each is registered with its item; ids are vanilla where known,
 * else made from the field name.
 */
public final class class_2246 {
    public static final class_2248 field_10124 = register("air", "Air", new class_2248("Air"));
    public static final class_2248 field_9980 = register("crafting_table", "Table de craft", null);
    public static final class_2248 field_10181 = register("furnace", "Fourneau", null);
    public static final class_2248 field_10161 = register("oak_planks", "Planches de chêne", null);
    public static final class_2248 field_10033 = register("glass", "Verre", null);
    public static final class_2248 field_10034 = register("chest", "Coffre", new class_2248("Coffre") {
        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            return new class_2595();
        }
    });
    public static final class_2248 field_10056 = register("field_10056", "field_10056", null);
    public static final class_2248 field_10075 = register("field_10075", "field_10075", null);
    public static final class_2248 field_10104 = register("field_10104", "field_10104", null);
    public static final class_2248 field_10105 = register("field_10105", "field_10105", null);
    public static final class_2248 field_10148 = register("field_10148", "field_10148", null);
    public static final class_2248 field_10200 = register("field_10200", "field_10200", null);
    public static final class_2248 field_10218 = register("field_10218", "field_10218", null);
    public static final class_2248 field_10228 = register("field_10228", "field_10228", null);
    public static final class_2248 field_10282 = register("field_10282", "field_10282", null);
    public static final class_2248 field_10285 = register("field_10285", "field_10285", null);
    public static final class_2248 field_10312 = register("field_10312", "field_10312", null);
    public static final class_2248 field_10316 = register("field_10316", "field_10316", null);
    public static final class_2248 field_10327 = register("field_10327", "field_10327", null);
    public static final class_2248 field_10333 = register("field_10333", "field_10333", null);
    public static final class_2248 field_10334 = register("field_10334", "field_10334", null);
    public static final class_2248 field_10336 = register("field_10336", "field_10336", null);
    public static final class_2248 field_10380 = register("field_10380", "field_10380", null);
    public static final class_2248 field_10414 = register("field_10414", "field_10414", null);
    public static final class_2248 field_10445 = register("field_10445", "field_10445", null);
    public static final class_2248 field_10485 = register("field_10485", "field_10485", null);
    public static final class_2248 field_10535 = register("field_10535", "field_10535", null);
    public static final class_2248 field_10560 = register("field_10560", "field_10560", null);
    public static final class_2248 field_10615 = register("field_10615", "field_10615", null);
    public static final class_2248 field_16328 = register("field_16328", "field_16328", null);
    public static final class_2248 field_16333 = register("field_16333", "field_16333", null);
    public static final class_2248 field_16334 = register("field_16334", "field_16334", null);
    public static final class_2248 field_16541 = register("field_16541", "field_16541", null);
    public static final class_2248 field_22092 = register("field_22092", "field_22092", null);
    public static final class_2248 field_22110 = register("field_22110", "field_22110", null);
    public static final class_2248 field_22126 = register("field_22126", "field_22126", null);
    public static final class_2248 field_22127 = register("field_22127", "field_22127", null);
    public static final class_2248 field_23152 = register("field_23152", "field_23152", null);
    public static final class_2248 field_37577 = register("field_37577", "field_37577", null);
    public static final class_2248 field_40294 = register("field_40294", "field_40294", null);
    public static final class_2248 field_42751 = register("field_42751", "field_42751", null);
    public static final class_2248 field_9975 = register("field_9975", "field_9975", null);

    private class_2246() {}

    /** Registers a block and its item under one id. */
    public static class_2248 register(String path, String name, class_2248 block) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        // A block passed as null becomes a plain block with no block entity, so only the chest
        // here yields a container, while Minecraft's furnace also has one.
        class_2248 value = block == null ? new class_2248(name) : block;
        class_2378.method_10230(class_7923.field_41178, id, new class_1792(name));
        return class_2378.method_10230(class_7923.field_41175, id, value);
    }
}
