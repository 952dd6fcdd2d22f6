package app.util;

import java.util.Vector;

/**
 * Base of the per-frame tasks. The game runs tick and draw of every task in activeTasks once a
 * frame, and takes away the tasks that land in pendingTasks.
 */
public abstract class Task {
    public static Vector<Task> activeTasks = new Vector<>();
    public static Vector<Task> pendingTasks = new Vector<>();

    public abstract void tick();

    public abstract void draw(Graphics graphics);
}
