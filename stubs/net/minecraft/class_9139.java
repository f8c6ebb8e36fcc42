// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** PacketCodec (decode and encode: names chosen here, see stubs/README.md). */
public interface class_9139<B, V> extends class_9141<B, V> {
    void encode(B buf, V value);
}
