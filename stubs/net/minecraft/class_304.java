// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** KeyBinding: presses are queued and drained by method_1436. */
public class class_304 {
    public static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private int boundCode;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.boundCode = code;
    }

    public String method_1431() {
        return translationKey;
    }

    public int boundCode() {
        return boundCode;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public void method_1422(class_3675.class_306 key) {
        boundCode = key.method_1444();
    }

    /** updateKeysByCode: bindings are looked up by their bound code at each press already. */
    public static void method_1426() {
    }

    /** onKeyPressed: every binding bound to the key counts one press. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) {
            if (key.method_1444() != -1 && binding.boundCode == key.method_1444()) {
                binding.timesPressed++;
            }
        }
    }
}
