package app.rope;

public final class Threads {
	/** Sleeps; an interrupt ends the sleep early and is swallowed. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ignored) {}
	}
}
