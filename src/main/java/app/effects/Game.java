package app.effects;

/**
 * The running game, set by the game's loop, which also counts its updates.
 */
public class Game {
    public static Game current;
    public int updateCount;
}
