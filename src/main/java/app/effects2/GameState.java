package app.effects2;

/**
 * The game's frame counter and visible area, set by whoever runs the frames and owns the display.
 */
public final class GameState {
    public static int frame;
    public static int width;
    public static int height;

    public static boolean isOnScreen(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }
}
