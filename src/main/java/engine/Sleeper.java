package engine;

public final class Sleeper {
    /** An interrupt ends the sleep early and is swallowed. */
    public static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException ignored) {}
    }
}
