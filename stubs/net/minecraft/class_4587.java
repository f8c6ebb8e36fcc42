// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;

/** MatrixStack, in two dimensions: translations and rotations about Z. */
public class class_4587 {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new AffineTransform());
    }

    public AffineTransform peek() {
        return stack.peek();
    }

    public void method_22903() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    public void method_22907(Quaternionf rotation) {
        stack.peek().rotate(2 * Math.atan2(rotation.z, rotation.w));
    }
}
