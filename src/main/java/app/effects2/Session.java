package app.effects2;

import java.util.Vector;

/**
 * The party session, null when there is none, and the names of its members.
 */
public class Session {
    public static Session current;
    public static Vector<String> memberNames = new Vector<>();
}
