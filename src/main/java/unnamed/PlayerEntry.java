package unnamed;

import java.awt.Point;

// A player; location is null until it is placed.
public class PlayerEntry
{
	public String name;
	public Point location;

	public PlayerEntry(String name, Point location)
	{
		this.name = name;
		this.location = location;
	}
}
