package app.rope;

/**
 * One point of a rope. parent is an index into the node's own segment, state -1 marks a main link
 * and an endpoint not yet drawn, and phase cycles once per frame.
 */
public class RopeNode {
  public int x;
  public int y;
  public int parent;
  public int state = -1;
  public int phase;

  public RopeNode(int x, int y, int parent) {
    this.x = x;
    this.y = y;
    this.parent = parent;
  }
}
