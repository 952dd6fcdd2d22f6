package unnamed;

import java.awt.Point;

// The local player, whose position the game moves.
public final class GameState
{
	private static final Point position = new Point();

	public static Point position()
	{
		return position;
	}
}
