package app.effects;

/**
 * One point of a trail. parent is an index into the node's own path, mark -1 marks a trunk link
 * and an anchor not yet visited, and frame cycles once per frame.
 */
public class TrailNode {
    public int x;
    public int y;
    public int parent;
    public int mark;
    public int frame;

    public TrailNode(int x, int y, int parent) {
        this.x = x;
        this.y = y;
        this.parent = parent;
        this.mark = -1;
    }
}
