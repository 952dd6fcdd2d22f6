package testing;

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
            while (!task.isDone() && thread.getState() != Thread.State.WAITING
                    && thread.getState() != Thread.State.TIMED_WAITING) {
                Thread.onSpinWait();
            }
            tasks.add(task);
        }
        release.run();
        List<Object> results = new ArrayList<>();
        for (FutureTask<?> task : tasks) {
            results.add(task.get(1, TimeUnit.SECONDS));
        }
        return results;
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
