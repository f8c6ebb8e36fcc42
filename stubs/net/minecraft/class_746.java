// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** ClientPlayerEntity. Client-side messages go to the same output as the server's. */
public class class_746 extends class_1657 {
    public final java.util.List<String> log = new java.util.ArrayList<>();

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        String line = "[client " + (overlay ? "action bar" : "chat") + "] " + message.getString();
        log.add(line);
        class_3222.OUTPUT.accept(line);
    }
}
