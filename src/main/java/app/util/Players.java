package app.util;

import java.util.Vector;

/**
 * The players that the game knows of.
 */
public final class Players {
    public static Vector<Player> players = new Vector<>();
}
