// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** TextFieldWidget: typed characters are appended at the end; backspace removes the last one. */
public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int maxLength = 32;
    private Predicate<String> predicate = text -> true;
    private Consumer<String> changedListener;
    private class_2561 placeholder;
    private boolean editable = true;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String value) {
        if (predicate.test(value)) {
            text = value.length() > maxLength ? value.substring(0, maxLength) : value;
            if (changedListener != null) {
                changedListener.accept(text);
            }
        }
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            method_1852(text.substring(0, maxLength));
        }
    }

    public void method_1890(Predicate<String> predicate) {
        this.predicate = predicate;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Unlike Minecraft, which filters invalid characters and still returns true once the text
        // is full, this accepts any character and returns false when full.
        if (!method_25370() || !editable || text.length() >= maxLength) {
            return false;
        }
        method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only backspace (259) is handled, always at the end; Minecraft's field also handles
        // delete, arrows, home, end, copy, cut and paste at a cursor.
        if (method_25370() && editable && keyCode == 259 && !text.isEmpty()) {
            method_1852(text.substring(0, text.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean empty = text.isEmpty() && placeholder != null;
        context.method_25303(renderer, empty ? placeholder.getString() : text + (method_25370() ? "_" : ""),
                x + 4, y + (height - 8) / 2, empty ? 0xFF707070 : 0xFFE0E0E0);
    }
}
