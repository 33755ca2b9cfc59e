// Stand-in for the Paper server's tick loop and its schedulers (no registry serves Paper).
package stub;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLogger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * The one tick clock. Global, region and entity tasks run in {@link #tick()} on the calling thread,
 * which is the main thread; async tasks run on a small pool of daemon threads, in real time.
 */
public final class Clock implements GlobalRegionScheduler, RegionScheduler, AsyncScheduler, BukkitScheduler {

    /** How long {@link #settle(int)} waits for async work before each tick. */
    private static final long SETTLE_WAIT_MILLIS = 60_000;

    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong((Task task) -> task.due).thenComparingLong(task -> task.order));
    private final Set<Task> live = ConcurrentHashMap.newKeySet();
    private final ScheduledThreadPoolExecutor pool;
    private final Object asyncLock = new Object();
    private int asyncBusy;
    private volatile Thread main = Thread.currentThread();
    private long now;
    private long order;

    public Clock() {
        AtomicInteger threads = new AtomicInteger();
        pool = new ScheduledThreadPoolExecutor(4, work -> {
            Thread thread = new Thread(work, "Async Worker #" + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The scheduler of tasks that follow {@code entity}. */
    public EntityScheduler entity(Entity entity) {
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return entity.isValid() ? later(plugin, task, entity, retired, 1, 0) : null;
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                return entity.isValid() ? later(plugin, task, entity, retired, delayTicks, 0) : null;
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                                long initialDelayTicks, long periodTicks) {
                return entity.isValid() ? later(plugin, task, entity, retired, initialDelayTicks, periodTicks) : null;
            }
        };
    }

    /** True on the main thread: the one that made the clock or last ran {@link #tick()}. */
    public boolean isMainThread() {
        return Thread.currentThread() == main;
    }

    /** The number of ticks run so far. */
    public synchronized long currentTick() {
        return now;
    }

    /** One tick: drops the tasks of removed entities (running their {@code retired}), then runs the tasks due. */
    public void tick() {
        main = Thread.currentThread();
        List<Task> retiring = new ArrayList<>();
        long current;
        synchronized (this) {
            current = ++now;
            queue.removeIf(task -> task.entity != null && !task.entity.isValid() && retiring.add(task));
        }
        retiring.forEach(Task::retire);
        while (true) {
            Task task;
            synchronized (this) {
                if (queue.isEmpty() || queue.peek().due > current) {
                    return;
                }
                task = queue.poll();
            }
            task.runSync();
        }
    }

    /** Waits until no async task is running or waiting to start now; false if still busy after the timeout. */
    private boolean awaitAsync(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (asyncLock) {
            while (asyncBusy > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    asyncLock.wait(left);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For the host after each input: lets async work finish, then ticks while a one-shot task is due
     * on the next tick (what that work handed back to the main thread), at most {@code maxTicks} ticks.
     */
    public void settle(int maxTicks) {
        for (int i = 0; i < maxTicks && awaitAsync(SETTLE_WAIT_MILLIS) && dueNextTick(); i++) {
            tick();
        }
    }

    /** Cancels every task of the plugin (it is being disabled). */
    public void cancelTasks(Plugin plugin) {
        for (Task task : live) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    /** Cancels every task and lets the async threads finish what they are running. */
    public void shutdown() {
        live.forEach(Task::cancel);
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return later(plugin, task, null, null, 1, 0);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return later(plugin, task, null, null, delayTicks, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return later(plugin, task, null, null, initialDelayTicks, periodTicks);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        return later(plugin, task, null, null, 1, 0);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return later(plugin, ignored -> task.run(), null, null, 1, 0);
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return async(plugin, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return async(plugin, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        return async(plugin, task, initialDelay, period, unit);
    }

    private Task later(Plugin plugin, Consumer<ScheduledTask> body, Entity entity, Runnable retired, long delay, long period) {
        Task task = new Task(plugin, body, entity, retired, period);
        live.add(task);
        synchronized (this) {
            task.due = now + delay;
            task.order = order++;
            queue.add(task);
        }
        return task;
    }

    private Task async(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period, TimeUnit unit) {
        Task task = new Task(plugin, body, null, null, period);
        live.add(task);
        synchronized (task) {
            if (delay <= 0 && period <= 0) {
                task.waitedFor = true;
                busy(1);
            }
            task.future = period > 0
                    ? pool.scheduleAtFixedRate(task::runAsync, delay, period, unit)
                    : pool.schedule(task::runAsync, delay, unit);
        }
        return task;
    }

    private synchronized boolean dueNextTick() {
        for (Task task : queue) {
            if (task.period == 0 && task.due <= now + 1) {
                return true;
            }
        }
        return false;
    }

    private void busy(int delta) {
        synchronized (asyncLock) {
            asyncBusy += delta;
            if (asyncBusy == 0) {
                asyncLock.notifyAll();
            }
        }
    }

    /** A task of any scheduler; {@code period} 0 means it runs once. */
    private final class Task implements ScheduledTask, BukkitTask {

        final Plugin plugin;
        final Consumer<ScheduledTask> body;
        final Entity entity;
        final Runnable retired;
        final long period;
        /** Tick and queue order (sync tasks, guarded by the clock). */
        long due;
        long order;
        /** The pool's handle (async tasks). */
        Future<?> future;
        /** An async run already counted as busy before it starts. */
        boolean waitedFor;
        ExecutionState state = ExecutionState.IDLE;

        Task(Plugin plugin, Consumer<ScheduledTask> body, Entity entity, Runnable retired, long period) {
            this.plugin = plugin;
            this.body = body;
            this.entity = entity;
            this.retired = retired;
            this.period = period;
        }

        @Override
        public synchronized ExecutionState getExecutionState() {
            return state;
        }

        @Override
        public synchronized CancelledState cancel() {
            switch (state) {
                case IDLE -> {
                    state = ExecutionState.CANCELLED;
                    stop();
                    return CancelledState.CANCELLED_BY_CALLER;
                }
                case RUNNING -> {
                    if (period == 0) {
                        return CancelledState.RUNNING;
                    }
                    state = ExecutionState.CANCELLED_RUNNING;
                    return CancelledState.NEXT_RUNS_CANCELLED;
                }
                case FINISHED -> {
                    return CancelledState.ALREADY_EXECUTED;
                }
                default -> {
                    return CancelledState.CANCELLED_ALREADY;
                }
            }
        }

        /** Runs one due sync run, or retires the task when its entity is gone. */
        void runSync() {
            boolean alive;
            synchronized (this) {
                if (state != ExecutionState.IDLE) {
                    return;
                }
                alive = entity == null || entity.isValid();
                if (alive) {
                    state = ExecutionState.RUNNING;
                }
            }
            if (!alive) {
                retire();
                return;
            }
            execute();
            synchronized (this) {
                if (state == ExecutionState.RUNNING && period > 0) {
                    state = ExecutionState.IDLE;
                    synchronized (Clock.this) {
                        due = now + period;
                        order = Clock.this.order++;
                        queue.add(this);
                    }
                } else {
                    finish();
                }
            }
        }

        void runAsync() {
            boolean counted;
            synchronized (this) {
                if (state != ExecutionState.IDLE) {
                    return;
                }
                state = ExecutionState.RUNNING;
                counted = waitedFor;
                waitedFor = false;
            }
            if (!counted) {
                busy(1);
            }
            execute();
            synchronized (this) {
                if (state == ExecutionState.RUNNING && period > 0) {
                    state = ExecutionState.IDLE;
                } else {
                    finish();
                }
            }
            busy(-1);
        }

        /** The entity is gone: the task is dropped and its {@code retired} callback runs. */
        void retire() {
            synchronized (this) {
                if (state != ExecutionState.IDLE) {
                    return;
                }
                state = ExecutionState.CANCELLED;
                stop();
            }
            if (retired != null) {
                guarded(retired);
            }
        }

        /** After the last run: finished, or cancelled if cancelled while running. */
        private void finish() {
            state = state == ExecutionState.CANCELLED_RUNNING ? ExecutionState.CANCELLED : ExecutionState.FINISHED;
            stop();
        }

        /** Forgets a task that will not run again (called holding its lock). */
        private void stop() {
            live.remove(this);
            if (future != null) {
                future.cancel(false);
            }
            if (waitedFor) {
                waitedFor = false;
                busy(-1);
            }
            synchronized (Clock.this) {
                queue.remove(this);
            }
        }

        private void execute() {
            guarded(() -> body.accept(this));
        }

        private void guarded(Runnable code) {
            try {
                code.run();
            } catch (Throwable failure) {
                PluginLogger.of("Server").log(Level.SEVERE, "Task for " + plugin.getName() + " generated an exception", failure);
            }
        }
    }
}
