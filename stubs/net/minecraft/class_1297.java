// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.UUID;

/** Entity: a type, a world, a position and a yaw. */
public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yaw;

    public class_1297(class_1299<?> type, class_1937 world) {
        this(type, world, UUID.randomUUID());
    }

    protected class_1297(class_1299<?> type, class_1937 world, UUID uuid) {
        this.type = type;
        this.world = world;
        this.uuid = uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31478() {
        return (int) Math.floor(y);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_2338 method_24515() {
        return new class_2338(method_31477(), method_31478(), method_31479());
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean method_5687(int level) {
        return false;
    }

    /**
     * No team is ever found in this stub, unlike Minecraft, which looks the entity up in its
     * world's scoreboard.
     */
    public class_268 method_5781() {
        return null;
    }

    public net.minecraft.server.MinecraftServer method_5682() {
        return world instanceof class_3218 serverWorld ? serverWorld.method_8503() : null;
    }

    /**
     * Playing a sound does nothing here, whereas Minecraft plays it at the entity's position.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    /** discard. */
    public void method_31472() {
        world.entities.remove(this);
    }

    /** kill. */
    public void method_5768() {
        method_31472();
    }
}
