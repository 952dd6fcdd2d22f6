package unnamed;

import java.util.Vector;

// The party connection, null when there is none, and the names of its players.
public final class Session
{
	public static Object connection;
	public static Vector<String> names = new Vector<>();
}
