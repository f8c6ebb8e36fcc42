// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Item, named in French. */
public class class_1792 {
    private final String name;

    public class_1792(String name) {
        this.name = name;
    }

    public class_2561 method_7848() {
        return class_2561.method_43470(name);
    }
}
