package engine;

/**
 * The running game, set by the game's loop, which also counts its ticks.
 */
public class Game {
    public static Game current;
    public int tickCount;
}
