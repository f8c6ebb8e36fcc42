// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** ActionResult. */
public enum class_1269 {
    field_5812, field_5811, field_5814
}
