package app.effects;

/**
 * Set by the game to cancel the pending login wait; that wait clears it.
 */
public final class Engine {
    public static boolean cancelled;
}
