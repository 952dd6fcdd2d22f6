package app.effects2;

/**
 * Task state that ThreadSignals.resetAll puts back to its start.
 */
public final class TaskControl {
    public static boolean active;

    public static void reset() {
        active = false;
    }
}
