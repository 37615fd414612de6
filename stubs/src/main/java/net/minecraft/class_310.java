// Stand-in for the Minecraft client (intermediary class_310): its tasks run on the client thread
// at each tick, before END_CLIENT_TICK; it holds the player and the open screen.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final class_327 textRenderer = new class_327();
    public class_746 field_1724;
    public class_437 field_1755;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, 400, 240);
        }
    }

    /** One tick on the client thread: the queued tasks, those they queue included, then END_CLIENT_TICK. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
