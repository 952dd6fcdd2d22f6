package engine;

import java.util.Vector;

/**
 * The actors that the game knows of.
 */
public final class ActorList {
    public static Vector<Actor> actors= new Vector<>();
}
