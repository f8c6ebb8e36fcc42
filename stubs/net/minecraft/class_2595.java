// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** ChestBlockEntity: a container. */
public class class_2595 extends class_2586 implements class_1263 {
}
