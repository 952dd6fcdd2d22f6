package app.effects;

import java.awt.Point;

/**
 * A player; character is the position of its character, null until it is placed.
 */
public class PlayerInfo {
    public String name;
    public Point character;

    public PlayerInfo(String name, Point character) {
        this.name = name;
        this.character = character;
    }
}
