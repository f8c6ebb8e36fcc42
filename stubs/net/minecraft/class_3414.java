// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** SoundEvent. */
public record class_3414(class_2960 id) {
}
