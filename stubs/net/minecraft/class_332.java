// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** DrawContext, drawing into an image in GUI pixels. */
public class class_332 {
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();

    public class_332(BufferedImage image) {
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setTransform(matrices.peek());
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        graphics.setTransform(matrices.peek());
        graphics.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        graphics.setTransform(matrices.peek());
        graphics.setFont(renderer.font);
        graphics.setColor(new Color(color, true));
        // Unlike Minecraft's drawTextWithShadow, no shadow is drawn and section-sign formatting
        // codes are stripped rather than applied.
        graphics.drawString(class_327.plain(text), x, y + 7);
        return x + renderer.method_1727(text);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color);
    }
}
