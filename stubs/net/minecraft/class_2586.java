// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** BlockEntity. */
public class class_2586 {
}
