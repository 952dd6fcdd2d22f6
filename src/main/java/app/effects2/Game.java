package app.effects2;

/**
 * The running game, set by the game's loop, which also counts its progress.
 */
public class Game {
    public static Game current;
    public int progress;
}
