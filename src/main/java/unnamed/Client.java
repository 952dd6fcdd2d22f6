package unnamed;

// Set by the game to cancel the pending abortable wait; that wait clears it.
public final class Client
{
	public static boolean abortRequested;
}
