package app.util;

/**
 * The game's frame number and visible area, set by whoever runs the frames and owns the display.
 */
public final class GameCanvas {
    public static int frameNumber;
    public static int width;
    public static int height;

    public static boolean isVisible(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height;
    }
}
