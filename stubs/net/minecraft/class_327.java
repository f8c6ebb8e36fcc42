// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** TextRenderer: widths from an AWT font; formatting codes take no room. */
public class class_327 {
    public final int field_2000 = 9;
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);

    static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    public int method_1727(String text) {
        return metrics.stringWidth(plain(text));
    }

    public String method_27523(String text, int width) {
        String result = text;
        while (!result.isEmpty() && method_1727(result) > width) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
