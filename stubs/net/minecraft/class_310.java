// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * MinecraftClient: the one client of this process. Tasks given to execute run on the next tick's
 * runTasks, as on the game's render thread.
 */
public class class_310 {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final class_1041 window;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_634 networkHandler;

    public class_310(Path runDirectory, int width, int height) {
        field_1690 = new class_315(runDirectory.resolve("options.txt"));
        window = new class_1041(width, height);
        method_15993();
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void setNetworkHandler(class_634 networkHandler) {
        this.networkHandler = networkHandler;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** onResolutionChanged: the scale follows the GUI scale option and the open screen is laid out again. */
    public void method_15993() {
        window.method_15997(window.method_4476(field_1690.method_42474().method_41753()));
        if (field_1755 != null) {
            field_1755.method_25410(this, window.method_4486(), window.method_4502());
        }
    }

    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = poll()) != null) {
            task.run();
        }
    }

    private synchronized Runnable poll() {
        return tasks.poll();
    }
}
