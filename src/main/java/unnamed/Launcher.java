package unnamed;

// Launch state that ThreadGate.resetAll puts back to its start.
public final class Launcher
{
	public static boolean pending;

	public static void reset()
	{
		pending = false;
	}
}
