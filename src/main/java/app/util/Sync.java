package app.util;

/**
 * Sync state that WaitControl.resetAll puts back to its start.
 */
public final class Sync {
    public static boolean synced;

    public static void reset() {
        synced = false;
    }
}
