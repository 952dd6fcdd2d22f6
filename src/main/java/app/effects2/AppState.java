package app.effects2;

/**
 * Set by the game to cancel the pending login wait; that wait clears it.
 */
public final class AppState {
    public static boolean abortRequested;
}
