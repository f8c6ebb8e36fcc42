// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Hand. */
public enum class_1268 {
    field_5808, field_5810
}
