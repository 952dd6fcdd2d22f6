package app.util;

import java.awt.Point;

/**
 * The local player, whose position the game moves.
 */
public final class Session {
    private static final Point position = new Point();

    public static Point position() {
        return position;
    }
}
