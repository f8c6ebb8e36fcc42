// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Inventory (the mod only asks whether a block entity is one). */
public interface class_1263 {
}
