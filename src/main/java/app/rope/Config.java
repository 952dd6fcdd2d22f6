package app.rope;

/** Wait state that {@link ThreadGate#resetAll()} puts back to its start. */
public final class Config {
	public static boolean waiting;

	public static void resetWait() {
		waiting = false;
	}
}
