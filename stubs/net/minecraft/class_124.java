// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Formatting. */
public enum class_124 {
    field_1067, field_1068, field_1075, field_1076, field_1080, field_1060, field_1061
}
