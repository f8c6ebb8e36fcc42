// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** World: blocks by position, block entities, entities; chunks within 32 of the origin are loaded. */
public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 = new class_5321<>(class_2960.method_60655("minecraft", "the_nether"));
    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new HashMap<>();
    final List<class_1297> entities = new ArrayList<>();

    protected class_1937(class_5321<class_1937> key, boolean client) {
        this.key = key;
        this.field_9236 = client;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos.method_10063(), class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        long key = pos.method_10063();
        class_2680 previous = method_8320(pos);
        if (previous == state) {
            return false;
        }
        blockEntities.remove(key);
        if (state.method_26215()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
            class_2586 blockEntity = state.method_26204().method_10123(pos, state);
            if (blockEntity != null) {
                blockEntities.put(key, blockEntity);
            }
        }
        return true;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos.method_10063());
    }

    public boolean method_22340(class_2338 pos) {
        return Math.abs(pos.method_10263() >> 4) <= 32 && Math.abs(pos.method_10260() >> 4) <= 32;
    }

    /**
     * Every world here spans -64 to 320, where Minecraft takes the height range from the dimension
     * type, so a Nether key still gives these values.
     */
    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 320;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : entities) {
            // Only the entity's position point must lie in the box, where Minecraft tests whether
            // the entity's bounding box intersects it.
            if (entity != except && box.method_1008(entity.method_23317(), entity.method_23318(), entity.method_23321())
                    && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        return entities.add(entity);
    }
}
