package unnamed;

import java.util.Vector;

/**
 * Base of the per-frame tasks. The game runs update and draw of every task in activeTasks once a
 * frame, and takes away the tasks that land in pendingTasks.
 */
public abstract class TaskBase
{
	public static Vector<TaskBase> activeTasks = new Vector<>();
	public static Vector<TaskBase> pendingTasks = new Vector<>();

	public abstract void update();

	public abstract void draw(Graphics g);
}
