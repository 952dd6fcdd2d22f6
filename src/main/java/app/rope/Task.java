package app.rope;

import java.util.Vector;

/**
 * Base of the per-frame tasks. The game runs update and render of every task in activeTasks once a
 * frame, and takes away the tasks that land in finishedTasks.
 */
public abstract class Task {
  public static Vector<Task> activeTasks = new Vector<>();
  public static Vector<Task> finishedTasks = new Vector<>();

  public abstract void update();

  public abstract void render(Canvas canvas);
}
