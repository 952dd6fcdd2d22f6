package engine;

import java.util.Random;

/**
 * Integer maths for the effects: angles in whole degrees 0..359 with y pointing up, and cos and
 * sin scaled by 1024.
 */
public final class MathUtil {
    private static final Random RANDOM= new Random();

    /** Uniform in 0..n-1. */
    public static int random(int n) {
        return RANDOM.nextInt(n);
    }

    public static int abs(int value) {
        return Math.abs(value);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx= x2 - x1;
        long dy= y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** The direction of (dx, dy), y pointing up. */
    public static int angle(int dx, int dy) {
        return normalizeAngle((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
    }

    public static int normalizeAngle(int angle) {
        return Math.floorMod(angle, 360);
    }

    public static int cos(int angle) {
        return (int) Math.round(1024 * Math.cos(Math.toRadians(angle)));
    }

    public static int sin(int angle) {
        return (int) Math.round(1024 * Math.sin(Math.toRadians(angle)));
    }
}
