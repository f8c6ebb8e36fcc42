// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** NbtComponent: an immutable copy of a compound. */
public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    public boolean method_57450(String key) {
        return nbt.method_10545(key);
    }

    public class_2487 method_57463() {
        return nbt.method_10553();
    }
}
