package engine;

/**
 * Reset state that SyncGate.resetAll puts back to its start.
 */
public final class Reset {
    public static boolean pending;

    public static void apply() {
        pending= false;
    }
}
