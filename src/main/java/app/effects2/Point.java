package app.effects2;

/**
 * One point of a bolt. parentIndex is an index into the point's own trunk, fixed -1 marks a trunk
 * link and a target not yet picked, and phase cycles once per frame.
 */
public class Point {
    public int x;
    public int y;
    public int parentIndex;
    public int fixed = -1;
    public int phase;

    public Point(int x, int y, int parentIndex) {
        this.x = x;
        this.y = y;
        this.parentIndex = parentIndex;
    }
}
