/*
 * Builds and animates branching lines from a head joint to a list of target joints. create drops
 * targets far from the origin and queues the effect. build lays out one row of jittered path
 * points per target, ending at the target and decorated with twigs; each point links to its parent
 * by index within its row. update rebuilds this layout on odd frames and can advance the head
 * along the targets. draw joins each point to its parent and, in following mode, reveals the
 * segments a few more at a time.
 */
package unnamed;

// Draws branching lines from the head joint to each target joint.
public final class WormEffect extends TaskBase
{

	/**
	 * Index 0 is the base line color; index 1 is replaced by create's color argument and draws the
	 * extra strokes on tip segments.
	 */
	private int[] colors;
	private SegmentList segments;
	/**
	 * Holds one list per target, in the same order as segments. A parent of -1 marks a root, which
	 * draws no line.
	 */
	private SegmentList[] segmentRows;
	private Joint head;
	/**
	 * Measured in units of 10 ms, so the head advances at most about every 300 ms.
	 */
	private long lastUpdate;
	private boolean following;
	private boolean looping;
	private int frameCount;
	private int colorPhase;
	private int drawnCount;
	/**
	 * The number of segments draw may emit in following-and-looping mode; it grows by 7 on each
	 * new frame in which it is reached.
	 */
	private int drawLimit;
	private int lastFrame;

	public WormEffect()
	{
		this.colors = new int[] {16579837, 11188220};
		this.segments = new SegmentList();
		this.lastUpdate = 0L;
		this.following = false;
		this.looping = true;
		this.frameCount = 0;
		this.colorPhase = 0;
		this.drawnCount = 0;
		this.drawLimit = 7;
		this.lastFrame = -1;
	}

	public static void create(SegmentList joints, Joint origin, boolean follow, int color)
	{
		WormEffect effect = new WormEffect();
		effect.colors[1] = color;
		for (int i = 0; i < joints.size(); ++i)
		{
			Joint joint = joints.elementAt(i);
			// Targets 100 or more away horizontally, or 50 or more vertically, are removed from
			// the caller's list. i is stepped back so the element that shifts into slot i is still
			// checked.
			if (joint != null && (MathUtil.abs(joint.x - origin.x) >= 100 || MathUtil.abs(joint.y - origin.y) >= 50))
			{
				joints.removeElementAt(i);
				--i;
			}
		}
		effect.build(joints, origin, follow);
		TaskBase.activeTasks.addElement(effect);
	}

	private void build(SegmentList targets, Joint origin, boolean follow)
	{
		// An empty target list leaves the existing rows untouched.
		if (targets.size() != 0)
		{
			this.following = follow;
			if (!follow)
			{
				// sort the targets by x
				SegmentList sorted = targets;
				int count = targets.size();
				for (int i = 0; i < count - 1; ++i)
				{
					Joint first = sorted.elementAt(i);
					for (int j = i + 1; j < count; ++j)
					{
						Joint other = sorted.elementAt(j);
						// Exchange sort done in place on the caller's list: x values 30, 10, 20
						// become 10, 20, 30.
						if (first.x > other.x)
						{
							sorted.setElementAt(first, j);
							sorted.setElementAt(other, i);
							first = other;
						}
					}
				}
			}
			this.segments = targets;
			this.head = origin;
			this.segmentRows = new SegmentList[targets.size()];
			for (int i = 0; i < this.segmentRows.length; ++i)
			{
				this.segmentRows[i] = new SegmentList();
			}
			origin.parent = -1;
			// Only row 0 starts at the origin. The other rows start empty, so their first point
			// gets parent -1 and becomes a root.
			this.segmentRows[0].addElement(origin);
			int target = -1;
			int done = 0;
			while (done < targets.size())
			{
				int startX = origin.x;
				int startY = origin.y;
				// In following mode each path starts at the previous target, chaining the targets
				// in list order.
				if (follow && target != -1)
				{
					Joint previous = targets.elementAt(target);
					startX = previous.x;
					startY = previous.y;
				}
				if (!follow)
				{
					// pick a random target that is still free
					SegmentList candidates = targets;
					int free = 0;
					for (int k = 0; k < candidates.size(); ++k)
					{
						// kind -1 marks a free target. Picking one sets its kind to 0 so later
						// rounds skip it, and the final loop sets it back to -1.
						if (candidates.elementAt(k).kind == -1)
						{
							++free;
						}
					}
					int picked;
					if (free != 0)
					{
						picked = MathUtil.nextInt(free);
						int seen = 0;
						int k = 0;
						while (true)
						{
							if (k >= candidates.size())
							{
								picked = -1;
								break;
							}
							Joint candidate = candidates.elementAt(k);
							if (candidate.kind == -1)
							{
								if (picked == seen)
								{
									candidate.kind = 0;
									picked = k;
									break;
								}
								++seen;
							}
							++k;
						}
					}
					else
					{
						picked = -1;
					}
					target = picked;
				}
				else
				{
					++target;
				}
				int parentIndex = this.segmentRows[target].size() - 1;
				Joint end = targets.elementAt(target);
				int direction = MathUtil.angle(end.x - startX, -(end.y - startY));
				int stepLength = MathUtil.nextInt(15) + 10;
				int step = 0;
				while (true)
				{
					int heading = 0;
					if (step != 0)
					{
						heading = direction - 5 + MathUtil.nextInt(10);
					}
					int index = MathUtil.toIndex(heading);
					// Each point lies stepLength * step from the start along its own jittered
					// heading, not from the previous point; shifting right by 10 divides the
					// product by 1024.
					int dx = stepLength * step * MathUtil.cos(index) >> 10;
					int dy = -(stepLength * step * MathUtil.sin(index)) >> 10;
					Joint point = new Joint(startX + dx, startY + dy, parentIndex++);
					this.segmentRows[target].addElement(point);
					// With the target 100 away and stepLength 20, points are made at 0, 20, 40, 60
					// and 80, and the row ends at 80 because 80 is at least 100 - 20.
					if (MathUtil.distance(startX, startY, startX + dx, startY + dy) >= MathUtil.distance(startX, startY, end.x, end.y) - 20)
					{
						++done;
						break;
					}
					++step;
				}
			}
			for (int row = 0; row < this.segmentRows.length; ++row)
			{
				// The size is read before the tip copy and twigs are added, so twigs attach only
				// to path points.
				int size = this.segmentRows[row].size();
				Joint tip = targets.elementAt(row);
				tip.parent = (byte) (this.segmentRows[row].size() - 1);
				tip.kind = -1;
				Joint last = new Joint(tip.x, tip.y, tip.parent);
				last.kind = -1;
				this.segmentRows[row].addElement(last);
				// scatter short side twigs along the path
				for (int n = 1; n < size; ++n)
				{
					Joint base = this.segmentRows[row].elementAt(n);
					int twigs = MathUtil.nextInt(2);
					for (int t = 0; t < twigs; ++t)
					{
						int angle = 180 + MathUtil.nextInt(180);
						int length = 5 + MathUtil.nextInt(10);
						int dx = length * MathUtil.cos(MathUtil.toIndex(angle)) >> 10;
						int dy = -(length * MathUtil.sin(MathUtil.toIndex(angle))) >> 10;
						Joint twig = new Joint(base.x + dx, base.y + dy, n);
						twig.kind = 0;
						this.segmentRows[row].addElement(twig);
					}
				}
			}
		}
	}

	public final void update()
	{
		if (this.head != null)
		{
			try
			{
				if (Screen.frame % 2 != 1)
				{
					return;
				}
				this.head.parent = -1;
				this.head.kind = -1;
				// All targets are reset to free roots so that each rebuild picks among them anew
				// with fresh random paths.
				for (int i = 0; i < this.segments.size(); ++i)
				{
					Joint joint = this.segments.elementAt(i);
					joint.kind = -1;
					joint.parent = -1;
				}
				// After more than 300 ms the first target becomes the head and leaves the list,
				// but the last target always stays.
				if (this.following && this.looping && this.segments.size() > 1 && System.currentTimeMillis() / 10L - this.lastUpdate > 30L)
				{
					this.lastUpdate = System.currentTimeMillis() / 10L;
					this.head = this.segments.elementAt(0);
					this.segments.removeElementAt(0);
				}
				this.build(this.segments, this.head, this.following);
				// frameCount counts rebuilds, so the task leaves activeTasks after the fifth one.
				if (this.frameCount > 3)
				{
					this.drawLimit = 7;
					TaskBase.activeTasks.removeElement(this);
				}
				++this.frameCount;
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
		// An effect without a head is added to pendingTasks instead of being built.
		TaskBase.pendingTasks.addElement(this);
	}

	public final void draw(Graphics g)
	{
		// newFrame lets the color phase, drawLimit and target counters advance only once per
		// Screen.frame, even if draw runs several times in a frame.
		boolean newFrame = this.lastFrame != Screen.frame;
		if (newFrame)
		{
			this.lastFrame = Screen.frame;
		}
		this.drawnCount = 0;
		if (newFrame)
		{
			++this.colorPhase;
			if (this.colorPhase >= 12)
			{
				this.colorPhase = 0;
			}
		}
		if (this.segmentRows != null)
		{
			for (int row = 0; row < this.segmentRows.length; ++row)
			{
				for (int n = 0; n < this.segmentRows[row].size(); ++n)
				{
					Joint joint = this.segmentRows[row].elementAt(n);
					if (joint.parent >= 0 && joint.parent < this.segmentRows[row].size())
					{
						Joint parent = this.segmentRows[row].elementAt(joint.parent);
						if (Screen.isVisible(joint.x, joint.y) && Screen.isVisible(parent.x, parent.y))
						{
							g.setColor(this.colors[0]);
							g.drawLine(joint.x, joint.y, parent.x, parent.y);
							if (joint.kind == -1)
							{
								g.setColor(this.colors[1]);
								g.drawLine(joint.x - 1, joint.y, parent.x - 1, parent.y);
								if (this.following && this.looping)
								{
									g.drawLine(joint.x + 1, joint.y, parent.x + 1, parent.y);
								}
							}
						}
						if (this.following && this.looping)
						{
							// Segments that are off screen still count. With drawLimit 7, drawing
							// stops after seven segments; on a new frame the limit becomes 14.
							++this.drawnCount;
							if (this.drawnCount >= this.drawLimit)
							{
								if (newFrame)
								{
									this.drawLimit += 7;
								}
								return;
							}
						}
					}
				}
				// Reached only if drawLimit did not cut the row short; each target's frame counter
				// then cycles from 0 to 11.
				if (newFrame)
				{
					Joint target = this.segments.elementAt(row);
					target.frame++;
					if (target.frame >= 12)
					{
						target.frame = 0;
					}
				}
			}
		}
	}
}
