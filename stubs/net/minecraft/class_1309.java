// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** LivingEntity: health and status effects; concrete here so that plain mobs need no class of their own. */
public class class_1309 extends class_1297 {
    private float health = 20.0F;
    protected final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    protected class_1309(class_1299<?> type, class_1937 world, java.util.UUID uuid) {
        super(type, world, uuid);
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = health;
    }

    public class_1799 method_6047() {
        return class_1799.field_8037;
    }

    public class_1799 method_6079() {
        return class_1799.field_8037;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    @Override
    public void method_5768() {
        health = 0.0F;
        super.method_5768();
    }
}
