// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** RegistryByteBuf. */
public class class_9129 extends class_2540 {
}
