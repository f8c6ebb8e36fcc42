// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** SignedMessage (the content only). */
public record class_7471(class_2561 method_46291) {
}
