// Stand-in for the Bukkit API's BukkitScheduler (Paper 1.21), written from the plugin's calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Sync tasks wait in a queue ordered by due tick, then id, and run when the server calls tick().
 * Tasks may be added or cancelled from any thread. Async tasks start at once on their own thread.
 */
public class BukkitScheduler {
    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.id));
    private final Set<Task> running = ConcurrentHashMap.newKeySet();
    private long currentTick;

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return schedule(plugin, runnable, 0, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return schedule(plugin, runnable, delay, 0);
    }

    /** A period below 1 repeats every tick. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable, 0);
        running.add(task);
        Thread thread = new Thread(() -> {
            try {
                if (!task.cancelled) {
                    task.run();
                }
            } finally {
                running.remove(task);
            }
        }, "Async task #" + task.id);
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    /** Cancels the plugin's waiting sync tasks and its async tasks that have not started. */
    public void cancelTasks(Plugin plugin) {
        synchronized (queue) {
            queue.removeIf(task -> task.owner == plugin && task.cancelAndTrue());
        }
        running.removeIf(task -> task.owner == plugin && task.cancelAndTrue());
    }

    /** One server tick: runs, in order, every task due by now; tasks they add wait for a later tick. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        long now;
        synchronized (queue) {
            now = ++currentTick;
            while (!queue.isEmpty() && queue.peek().due <= now) {
                due.add(queue.poll());
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            task.run();
            if (task.period > 0) {
                synchronized (queue) {
                    if (!task.cancelled) {
                        task.due = now + task.period;
                        queue.add(task);
                    }
                }
            }
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, period);
        synchronized (queue) {
            task.due = currentTick + Math.max(1, delay);
            queue.add(task);
        }
        return task;
    }

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, long period) {
            // As on Bukkit, a disabled plugin may not schedule anything.
            if (!owner.isEnabled()) {
                throw new IllegalStateException("Plugin attempted to register task while disabled");
            }
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " v"
                        + owner.getDescription().getVersion() + " generated an exception", e);
            }
        }

        boolean cancelAndTrue() {
            cancelled = true;
            return true;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
