// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.Optional;

/** PotionContentsComponent (only the potion). */
public record class_1844(Optional<class_6880<class_1842>> comp_2378) {
}
