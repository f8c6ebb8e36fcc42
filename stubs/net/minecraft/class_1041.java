// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

/** Window: a framebuffer size and the GUI scale factor chosen as the game does. */
public class class_1041 {
    private final int width;
    private final int height;
    private int scaleFactor = 1;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** calculateScaleFactor: the option, or the largest scale that keeps 320 x 240. */
    public int method_4476(int guiScale) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void method_15997(double scaleFactor) {
        this.scaleFactor = (int) scaleFactor;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public int method_4486() {
        return (int) Math.ceil(width / (double) scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(height / (double) scaleFactor);
    }
}
