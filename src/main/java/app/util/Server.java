package app.util;

/**
 * The server the game talks to, set by the game, whose reader counts the sequence it has seen.
 */
public class Server {
    public static Server current;
    public int sequence;
}
