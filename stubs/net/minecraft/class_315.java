// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** GameOptions: GUI scale (0 = automatic), hidden HUD, and the key bindings written to options.txt. */
public class class_315 {
    private final class_7172<Integer> guiScale = new class_7172<>(0);
    private final Path file;
    public boolean field_1842;

    public class_315(Path file) {
        this.file = file;
    }

    public class_7172<Integer> method_42474() {
        return guiScale;
    }

    /** write. */
    public void method_1640() {
        List<String> lines = new ArrayList<>();
        lines.add("guiScale:" + guiScale.method_41753());
        class_304.ALL.forEach(key -> lines.add("key_" + key.method_1431() + ":" + key.boundCode()));
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }
}
