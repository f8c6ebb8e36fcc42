// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.Arrays;

/** PlayerInventory: 36 slots and the off hand (slot 36). */
public final class class_1661 implements class_1263 {
    private final class_1799[] slots = new class_1799[37];
    public int field_7545;

    public class_1661() {
        Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    /** offerOrDrop: the first empty main slot; dropped (lost) when full. */
    public void method_7398(class_1799 stack) {
        for (int slot = 0; slot < 36; slot++) {
            if (slots[slot].method_7960()) {
                slots[slot] = stack;
                return;
            }
        }
    }
}
