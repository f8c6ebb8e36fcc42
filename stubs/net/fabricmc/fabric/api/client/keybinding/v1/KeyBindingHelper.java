// Stand-in for Fabric (the mod loader and its API), not the real thing.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_304.ALL.add(keyBinding);
        return keyBinding;
    }
}
