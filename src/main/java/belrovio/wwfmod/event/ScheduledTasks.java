package belrovio.wwfmod.event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Minimal tick-based task scheduler.
 *
 * NOTE: Tasks are executed on the *server thread*.
 * If you need true parallelism, introduce a thread pool explicitly (and be strict
 * with world mutations called from worker threads).
 */
@EventBusSubscriber
public class ScheduledTasks {

    private record Task(ServerLevel level, long runAt, Runnable action) {}

    private static final ConcurrentLinkedQueue<Task> QUEUE = new ConcurrentLinkedQueue<>();

    public static void schedule(ServerLevel level, long runAtGameTime, Runnable action) {
        // A null level or action is dropped silently, so the task never runs.
        if (level == null || action == null) return;
        QUEUE.add(new Task(level, runAtGameTime, action));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (QUEUE.isEmpty()) return;
        Deque<Task> retry = new ArrayDeque<>();
        Task t;
        // Tasks that are not yet due are held in retry and re-queued only after the loop.
        // Re-adding them inside the loop would make poll return them again forever. Tasks that an
        // action schedules during this loop are polled in the same tick.
        while ((t = QUEUE.poll()) != null) {
            ServerLevel lv = t.level();
            if (lv == null) continue;
            // A runAt already in the past runs on the next server tick.
            if (lv.getGameTime() >= t.runAt()) {
                // Exceptions are swallowed so that one failing task does not stop the rest. A
                // failed task is dropped, not retried.
                try { t.action().run(); } catch (Exception ignored) {}
            } else {
                retry.add(t);
            }
        }
        QUEUE.addAll(retry);
    }
}
