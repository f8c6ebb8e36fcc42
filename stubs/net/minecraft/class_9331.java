// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** ComponentType. */
public final class class_9331<T> {
}
