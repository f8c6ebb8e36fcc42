// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** ClientPlayNetworkHandler: the one client's connection, bound to its player on the server. */
public class class_634 {
    public final class_3222 serverSide;

    public class_634(class_3222 serverSide) {
        this.serverSide = serverSide;
    }
}
