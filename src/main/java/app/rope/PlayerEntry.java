package app.rope;

import java.awt.Point;

/** A player; character is the position of its character, null until it is placed. */
public class PlayerEntry {
	public String name;
	public Point character;

	public PlayerEntry(String name, Point character) {
		this.name = name;
		this.character = character;
	}
}
