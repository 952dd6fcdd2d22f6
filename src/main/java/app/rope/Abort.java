package app.rope;

/** Set by the game to cancel the pending twenty-second wait; that wait clears it. */
public final class Abort {
	public static boolean interrupted;
}
