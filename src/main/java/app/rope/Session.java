package app.rope;

import java.awt.Point;

/** The local player, whose position the game moves. */
public final class Session {
	private static final Point player = new Point();

	public static Point getPlayer() {
		return player;
	}
}
