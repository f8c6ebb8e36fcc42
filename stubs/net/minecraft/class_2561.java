// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Text. */
public interface class_2561 {
    String getString();

    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }
}
