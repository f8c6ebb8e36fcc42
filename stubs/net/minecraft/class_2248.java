// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Block, named in French. A block whose method_10123 answers a block entity is a container. */
public class class_2248 {
    private final String name;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String name) {
        this.name = name;
    }

    public class_5250 method_9518() {
        return class_2561.method_43470(name);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** BlockEntityProvider.createBlockEntity: none for a plain block. */
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return null;
    }
}
