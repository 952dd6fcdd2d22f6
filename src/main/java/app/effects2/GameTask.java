package app.effects2;

import java.util.Vector;

/**
 * Base of the per-frame tasks. The game runs update and draw of every task in activeTasks once a
 * frame, and takes away the tasks that land in removedTasks.
 */
public abstract class GameTask {
    public static Vector<GameTask> activeTasks = new Vector<>();
    public static Vector<GameTask> removedTasks = new Vector<>();

    public abstract void update();

    public abstract void draw(Painter painter);
}
