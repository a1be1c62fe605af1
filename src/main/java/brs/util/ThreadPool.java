package brs.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the node's background jobs. Each scheduled job gets its own named daemon thread and runs
 * again after each delay; a job that throws is logged and keeps its schedule. running is true
 * from construction until shutdown, and long loops inside jobs check it to stop early.
 */
public final class ThreadPool {

    private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);

    public static final AtomicBoolean running = new AtomicBoolean(false);

    private final ScheduledExecutorService scheduler;

    public ThreadPool() {
        scheduler = Executors.newScheduledThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        running.set(true);
    }

    /**
     * Delay in seconds.
     */
    public void scheduleThread(String name, Runnable runnable, int delay) {
        scheduleThread(name, runnable, delay, TimeUnit.SECONDS);
    }

    public void scheduleThread(String name, Runnable runnable, int delay, TimeUnit timeUnit) {
        Runnable named = () -> {
            Thread.currentThread().setName(name);
            try {
                runnable.run();
            } catch (Throwable t) {
                logger.error("Uncaught exception in " + name, t);
            }
        };
        scheduler.scheduleWithFixedDelay(named, 0, delay, timeUnit);
    }

    public void shutdown() {
        running.set(false);
        scheduler.shutdownNow();
    }
}
