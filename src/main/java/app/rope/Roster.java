package app.rope;

import java.util.Vector;

/** The party roster, null when there is none, and the names of its members. */
public class Roster {
	public static Roster current;
	public static Vector<String> members = new Vector<>();
}
