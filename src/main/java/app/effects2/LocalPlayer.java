package app.effects2;

/**
 * The local player, whose position the game moves.
 */
public final class LocalPlayer {
    private static final java.awt.Point position = new java.awt.Point();

    public static java.awt.Point get() {
        return position;
    }
}
