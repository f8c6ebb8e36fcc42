// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** ValueFirstEncoder. */
@FunctionalInterface
public interface class_9143<T, B> {
    void encode(T value, B buf);
}
