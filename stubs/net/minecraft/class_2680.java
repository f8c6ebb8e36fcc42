// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** BlockState: one state per block. */
public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }
}
