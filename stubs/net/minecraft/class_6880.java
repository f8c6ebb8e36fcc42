// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** RegistryEntry. */
public record class_6880<T>(class_2960 id, T comp_349) {
    public String method_55840() {
        return id.toString();
    }
}
