package engine;

/**
 * Set by the game to cancel the pending abortable wait; that wait clears it.
 */
public final class Abort {
    public static boolean aborted;
}
