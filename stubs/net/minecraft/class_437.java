// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/** Screen: widgets as children, the focused one gets the keys and characters. */
public abstract class class_437 {
    protected final class_2561 field_22785;
    public class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height), then Fabric's AFTER_INIT. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** resize. */
    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    protected void method_41843() {
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public List<class_339> method_25396() {
        return children;
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_57734(delta);
        // A flat translucent fill replaces Minecraft's background, which blurs the world behind
        // the screen and darkens it.
        context.method_25294(0, 0, field_22789, field_22790, 0x90101010);
        for (class_339 child : List.copyOf(children)) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    protected void method_57734(float delta) {
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25432() {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                children.forEach(other -> other.method_25365(other == child));
                return true;
            }
        }
        // Minecraft keeps the current focus when a click hits no widget; this stub unfocuses every
        // widget.
        children.forEach(other -> other.method_25365(false));
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Always false here; Minecraft hands the scroll to the widget under the cursor.
        return false;
    }

    /** keyPressed: Escape closes, other keys go to the focused widget. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Minecraft also checks shouldCloseOnEsc and moves focus with Tab and the arrow keys; this
        // stub does neither.
        if (keyCode == 256) {
            field_22787.method_1507(null);
            return true;
        }
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25370() && child.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25370() && child.method_25400(chr, modifiers)) {
                return true;
            }
        }
        return false;
    }
}
