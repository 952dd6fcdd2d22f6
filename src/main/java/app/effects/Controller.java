package app.effects;

/**
 * Run state that ThreadSync.resetAll puts back to its start.
 */
public final class Controller {
    public static boolean running;

    public static void reset() {
        running = false;
    }
}
