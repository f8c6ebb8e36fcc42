// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** SpawnGroup. */
public enum class_1311 {
    field_6302, field_6294
}
