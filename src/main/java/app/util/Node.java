package app.util;

/**
 * One point of a path. parent is an index into the node's own group, kind -1 marks a main link and
 * a point not yet picked, and frame cycles once per frame.
 */
public class Node {
    public int x;
    public int y;
    public int parent;
    public int kind = -1;
    public int frame;

    public Node(int x, int y, int parent) {
        this.x = x;
        this.y = y;
        this.parent = parent;
    }
}
