package app.effects;

import java.awt.Point;

/**
 * The local player, whose position the game moves.
 */
public final class World {
    private static final Point localPlayer = new Point();

    public static Point getLocalPlayer() {
        return localPlayer;
    }
}
