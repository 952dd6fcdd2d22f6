package app.util;

import java.awt.Point;

/**
 * A player; position is null until it is placed.
 */
public class Player {
    public String name;
    public Point position;

    public Player(String name, Point position) {
        this.name = name;
        this.position = position;
    }
}
