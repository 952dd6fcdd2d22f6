package app.effects2;

import java.util.Vector;

/**
 * The players that the game knows of.
 */
public final class PlayerRegistry {
    public static Vector<Player> players = new Vector<>();
}
