package app.effects2;

/**
 * A player; character is the position of its character, null until it is placed.
 */
public class Player {
    public String name;
    public java.awt.Point character;

    public Player(String name, java.awt.Point character) {
        this.name = name;
        this.character = character;
    }
}
