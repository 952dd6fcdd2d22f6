package app.effects;

import java.util.Vector;

/**
 * The party room: its leader, null when there is none, and the names of its members.
 */
public final class RoomState {
    public static String leader;
    public static Vector<String> memberNames = new Vector<>();
}
