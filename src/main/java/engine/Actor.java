package engine;

import java.awt.Point;

/**
 * A player's actor; position is null until it is placed.
 */
public class Actor {
    public String name;
    public Point position;

    public Actor(String name, Point position) {
        this.name= name;
        this.position= position;
    }
}
