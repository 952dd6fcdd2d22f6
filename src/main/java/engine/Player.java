package engine;

import java.awt.Point;

/**
 * The local player, whose position the game moves.
 */
public final class Player {
    private static final Point position= new Point();

    public static Point getPosition() {
        return position;
    }
}
