package engine;

/**
 * One point of a bolt. parent is an index into the node's own list, kind -1 marks a trunk link and
 * a target not yet claimed, and phase cycles once per frame.
 */
public class Node {
    public int x;
    public int y;
    public int parent;
    public int kind;
    public int phase;

    public Node(int x, int y, int parent) {
        this.x= x;
        this.y= y;
        this.parent= parent;
        kind= -1;
    }
}
