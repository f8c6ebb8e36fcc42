// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** PacketDecoder. */
@FunctionalInterface
public interface class_9141<B, T> {
    T decode(B buf);
}
