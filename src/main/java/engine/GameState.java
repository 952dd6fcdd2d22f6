package engine;

/**
 * The game's frame counter and visible area, set by whoever runs the frames and owns the display.
 */
public final class GameState {
    public static int tick;
    public static int width;
    public static int height;

    public static boolean isVisible(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }
}
