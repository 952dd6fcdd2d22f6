package unnamed;

/**
 * One point of a path. parent is an index into the joint's own row, kind -1 marks a main link and
 * a target still free, and frame cycles once per frame.
 */
public class Joint
{
	public int x;
	public int y;
	public int parent;
	public int kind;
	public int frame;

	public Joint(int x, int y, int parent)
	{
		this.x = x;
		this.y = y;
		this.parent = parent;
		this.kind = -1;
	}
}
