// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** PlayerEntity: profile, inventory, item cooldowns. */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final class_1796 cooldowns = new class_1796();
    public class_1703 field_7512 = new class_1703();

    protected class_1657(class_1937 world, GameProfile profile) {
        // The entity type is passed as null, where Minecraft gives every player the player entity
        // type.
        super(null, world, profile.getId());
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1796 method_7357() {
        return cooldowns;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.method_5438(inventory.field_7545);
    }

    @Override
    public class_1799 method_6079() {
        return inventory.method_5438(36);
    }

    public abstract void method_7353(class_2561 message, boolean overlay);
}
