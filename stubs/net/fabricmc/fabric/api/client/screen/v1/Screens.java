// Stand-in for Fabric (the mod loader and its API), not the real thing.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {}

    /** The screen's widgets: what is added here is drawn and clicked like the screen's own. */
    public static List<class_339> getButtons(class_437 screen) {
        return screen.method_25396();
    }
}
