package engine;

import java.util.Vector;

/**
 * The party session: its connection, null when there is none, and the names of its players.
 */
public final class Session {
    public static Object connection;
    public static Vector<String> playerNames= new Vector<>();
}
