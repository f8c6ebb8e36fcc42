// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** ClientWorld. */
public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }
}
