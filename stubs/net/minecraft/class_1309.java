// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** LivingEntity: health and status effects (taken, not kept); concrete here so that plain mobs need no class of their own. */
public class class_1309 extends class_1297 {
    private float health = 20.0F;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    protected class_1309(class_1299<?> type, class_1937 world, java.util.UUID uuid) {
        super(type, world, uuid);
    }

    public float method_6032() {
        return health;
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
        return true;
    }

    @Override
    public void method_5768() {
        health = 0.0F;
        super.method_5768();
    }
}
