// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import org.joml.Quaternionf;

/** RotationAxis. */
@FunctionalInterface
public interface class_7833 {
    class_7833 field_40718 = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
