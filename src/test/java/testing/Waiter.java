package testing;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs gate waits on threads of their own, as a game's threads would call them.
 */
public final class Waiter {
    /**
     * Starts each wait on a new thread, runs the release once every one of them blocks, and
     * returns what the waits returned, allowing each a second to end.
     */
    public static List<Object> results(Runnable release, Callable<?>... waits) throws Exception {
        List<FutureTask<?>> tasks = new ArrayList<>();
        for (Callable<?> wait : waits) {
            FutureTask<?> task = new FutureTask<>(wait);
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
            awaitPending(task, thread);
            tasks.add(task);
        }
        release.run();
        List<Object> results = new ArrayList<>();
        for (FutureTask<?> task : tasks) {
            results.add(task.get(1, TimeUnit.SECONDS));
        }
        return results;
    }

    /**
     * Holds the gate's lock while a thread starts the wait, and runs the release once that thread
     * is blocked on the lock, as a release does that comes just before the wait; then runs the
     * release again once the wait is pending, and returns what the wait returned.
     */
    public static Object releasedBeforeAndDuring(Class<?> gate, String lock, Callable<?> wait,
            Runnable release) throws Exception {
        Field field = gate.getDeclaredField(lock);
        field.setAccessible(true);
        FutureTask<?> task = new FutureTask<>(wait);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        synchronized (field.get(null)) {
            thread.start();
            while (thread.getState() != Thread.State.BLOCKED) {
                Thread.onSpinWait();
            }
            release.run();
        }
        awaitPending(task, thread);
        release.run();
        return task.get(1, TimeUnit.SECONDS);
    }

    private static void awaitPending(FutureTask<?> task, Thread thread) {
        while (!task.isDone() && thread.getState() != Thread.State.WAITING
                && thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.onSpinWait();
        }
    }

    /** One wait and its release; returns what the wait returned. */
    public static Object result(Callable<?> wait, Runnable release) throws Exception {
        return results(release, wait).get(0);
    }

    /** A void wait, reported as true once it returns. */
    public static Callable<Object> ends(Runnable wait) {
        return () -> {
            wait.run();
            return true;
        };
    }
}
