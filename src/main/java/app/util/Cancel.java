package app.util;

/**
 * Set by the game to cancel the pending connect wait; that wait clears it.
 */
public final class Cancel {
    public static boolean abortRequested;
}
