package unnamed;

import java.util.Vector;

// The players that the game knows of.
public final class PlayerList
{
	public static Vector<PlayerEntry> players = new Vector<>();
}
