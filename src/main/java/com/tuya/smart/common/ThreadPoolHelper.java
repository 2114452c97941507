package com.tuya.smart.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Three worker pools (general, background loading, delayed/audio work) that run, delay, repeat
 * and cancel Runnables. A scheduled Runnable is cancelled through the same Runnable object.
 */
public class ThreadPoolHelper {

    private static ThreadPoolHelper sInstance;
    private static ThreadPoolHelper sBackground;
    private static ThreadPoolHelper sDelayed;

    private final ScheduledThreadPoolExecutor executor;
    private final Map<Runnable, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

    private ThreadPoolHelper(int threads) {
        // Core thread count: 4 for the general pool, 2 for each of the other two.
        executor = new ScheduledThreadPoolExecutor(threads);
    }

    public static synchronized ThreadPoolHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolHelper(4);
        }
        return sInstance;
    }

    public static synchronized ThreadPoolHelper getBackgroundExecutor() {
        if (sBackground == null) {
            sBackground = new ThreadPoolHelper(2);
        }
        return sBackground;
    }

    public static synchronized ThreadPoolHelper getDelayedExecutor() {
        if (sDelayed == null) {
            sDelayed = new ThreadPoolHelper(2);
        }
        return sDelayed;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        // Not recorded in tasks, so cancelTask cannot stop it.
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs task every periodMs, the first time after initialDelayMs. */
    public void scheduleTask(Runnable task, long periodMs, long initialDelayMs) {
        // The Runnable itself is the key. Scheduling the same object again replaces the stored
        // future, so cancelTask stops only the latest schedule. If a run throws, later runs do not
        // happen.
        tasks.put(task, executor.scheduleAtFixedRate(task, initialDelayMs, periodMs, TimeUnit.MILLISECONDS));
    }

    /** Stops the repeating task; a run in progress is finished. */
    public void cancelTask(Runnable task) {
        ScheduledFuture<?> future = tasks.remove(task);
        if (future != null) {
            // false lets a run that has already started finish.
            future.cancel(false);
        }
    }
}
