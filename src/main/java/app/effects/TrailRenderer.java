/*
 * Draws a short-lived jagged trail from a head point to a set of anchor points, as a task in
 * TaskBase.activeTasks. create filters the anchors and calls layout, which builds one list of
 * points per anchor. In each list every point is linked by its parent index to the point before
 * it, and each list also gets a highlighted terminal segment and random side strokes. update
 * rebuilds the whole layout with fresh randomness on every odd game tick and removes the task
 * during its fifth rebuild. render draws a line from each linked point to its parent; in chained
 * mode with wrap set, the chain is used up from the front and shown a few more segments per new
 * frame.
 */
package app.effects;

public final class TrailRenderer extends TaskBase {
    private int[] colors;
    private int drawLimit;
    private int drawn;
    private int frames;
    private NodeList[] paths;
    private TrailNode head;
    private long lastTick;
    private boolean chained;
    private boolean wrap;
    private NodeList nodes;
    private int phase;
    private int lastFrame;

    public TrailRenderer() {
        // Index 0 draws every segment and index 1 the highlight on terminal segments; create
        // overwrites index 1 with the caller's colour.
        this.colors = new int[]{0xFCFCFD, 0xAAB7FC};
        this.nodes = new NodeList();
        this.lastTick = 0;
        this.chained = false;
        this.wrap = true;
        this.frames = 0;
        this.phase = 0;
        this.drawn = 0;
        // Segment budget for chained wrap rendering. It grows by 7 on each new frame and goes back
        // to 7 when the task is removed.
        this.drawLimit = 7;
        // Starting at -1 makes the first render a new frame for any tick other than -1.
        this.lastFrame = -1;
    }

    public static void create(NodeList nodes, TrailNode head, boolean chained, int color) {
        TrailRenderer trail = new TrailRenderer();
        trail.colors[1] = color;

        // Remove out-of-range anchor points.
        int i = 0;
        // Anchors 100 or more away horizontally, or 50 or more vertically, are removed from the
        // caller's own list. i only advances when nothing is removed, so the element shifted into
        // slot i is checked next. Null entries are kept.
        while (i < nodes.size()) {
            TrailNode node = nodes.elementAt(i);
            if (node != null && (MathUtil.abs(node.x - head.x) >= 100 || MathUtil.abs(node.y - head.y) >= 50)) {
                nodes.removeElementAt(i);
            } else {
                i++;
            }
        }

        // If every anchor was removed, layout returns early and head stays null, so the first
        // update moves the task to finishedTasks.
        trail.layout(nodes, head, chained);
        TaskBase.activeTasks.addElement(trail);
    }

    private void layout(NodeList nodes, TrailNode head, boolean chained) {
        if (nodes.size() == 0) {
            return;
        }

        this.chained = chained;

        if (!chained) {
            // Sort nodes by x position.
            NodeList sorted = nodes;
            // This is an in-place exchange sort by ascending x on the caller's list: x values 30,
            // 10, 20 become 10, 30, 20 after the first pass and 10, 20, 30 after the second.
            int count = nodes.size();
            for (int i = 0; i < count - 1; i++) {
                TrailNode current = sorted.elementAt(i);
                for (int j = i + 1; j < count; j++) {
                    TrailNode next = sorted.elementAt(j);
                    if (current.x > next.x) {
                        sorted.setElementAt(current, j);
                        sorted.setElementAt(next, i);
                        current = next;
                    }
                }
            }
        }

        this.nodes = nodes;
        this.head = head;

        // Create path arrays.
        this.paths = new NodeList[nodes.size()];
        for (int i = 0; i < this.paths.length; i++) {
            this.paths[i] = new NodeList();
        }

        // Add head node.
        head.parent = -1;
        this.paths[0].addElement(head);

        int pathIdx = -1;
        int placed = 0;

        while (placed < nodes.size()) {
            int offsetX = head.x;
            int offsetY = head.y;

            // The first chained path starts at the head and each later one at the previous anchor,
            // so anchors are joined one after another. Unchained paths all start at the head.
            if (chained && pathIdx != -1) {
                TrailNode prev = nodes.elementAt(pathIdx);
                offsetX = prev.x;
                offsetY = prev.y;
            }

            if (!chained) {
                // Pick a random unvisited anchor.
                NodeList list = nodes;
                // Anchors with mark -1 are unvisited. One is chosen at random and marked 0 so
                // later passes skip it. The stroke loop sets every anchor back to -1, so after
                // layout all anchors are unvisited again.
                int unvisited = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.elementAt(i).mark == -1) {
                        unvisited++;
                    }
                }

                if (unvisited == 0) {
                    pathIdx = -1;
                } else {
                    int randIdx = MathUtil.random(unvisited);
                    int count = 0;
                    pathIdx = -1;
                    for (int i = 0; i < list.size(); i++) {
                        TrailNode node = list.elementAt(i);
                        if (node.mark == -1) {
                            if (randIdx == count) {
                                node.mark = 0;
                                pathIdx = i;
                                break;
                            }
                            count++;
                        }
                    }
                }
            } else {
                pathIdx++;
            }

            // Generate intermediate points.
            int segmentLength = paths[pathIdx].size() - 1;
            TrailNode target = nodes.elementAt(pathIdx);
            int angle = MathUtil.angleTo(target.x - offsetX, -(target.y - offsetY));

            // The step length is drawn once per path, so a path's points are spaced evenly by
            // distance from its start.
            int stepLength = 10 + MathUtil.random(15);
            int step = 0;

            boolean done = false;
            while (!done) {
                int randomAngle = 0;
                if (step != 0) {
                    // Each point is placed from the path start, not from the previous point, so
                    // the angle jitter scatters points about the straight line instead of building
                    // up. Step 0 ignores heading because its offset is zero.
                    randomAngle = angle - 5 + MathUtil.random(10);
                }

                int heading = MathUtil.normalizeAngle(randomAngle);
                // The >> 10 removes a 1024 fixed-point scale: step 3, stepLength 10 and cos
                // 1024 give stepX 30.
                int stepX = (step * stepLength * MathUtil.cos(heading)) >> 10;
                int stepY = -(step * stepLength * MathUtil.sin(heading)) >> 10;

                TrailNode node = new TrailNode(offsetX + stepX, offsetY + stepY, segmentLength++);
                paths[pathIdx].addElement(node);

                // The path stops once a step comes within 20 of the anchor. The first point always
                // sits on the start, since step is 0, so an anchor closer than 20 ends
                // the path after that one point.
                if (MathUtil.distance(offsetX, offsetY, offsetX + stepX, offsetY + stepY)
                        >= MathUtil.distance(offsetX, offsetY, target.x, target.y) - 20) {
                    done = true;
                }
                step++;
            }

            placed++;
        }

        // Add brush strokes.
        for (int i = 0; i < paths.length; i++) {
            int pathLen = paths[i].size();
            TrailNode anchor = nodes.elementAt(i);
            // The anchor's parent becomes the index of the last generated point, stored as a byte.
            // The terminal copy at the anchor links to that point with mark -1, so render draws
            // the last segment in the highlight colour too.
            anchor.parent = (byte) (paths[i].size() - 1);
            anchor.mark = -1;

            TrailNode terminal = new TrailNode(anchor.x, anchor.y, anchor.parent);
            terminal.mark = -1;
            paths[i].addElement(terminal);

            // pathLen was read before the terminal and strokes were appended, so only generated
            // points from index 1 get strokes. Each stroke has parent j and mark 0, so it is drawn
            // as a single-colour spur.
            for (int j = 1; j < pathLen; j++) {
                TrailNode point = paths[i].elementAt(j);
                int strokeCount = MathUtil.random(2);
                for (int k = 0; k < strokeCount; k++) {
                    int strokeAngle = 180 + MathUtil.random(180);
                    int strokeLength = 5 + MathUtil.random(10);
                    int dx = (strokeLength * MathUtil.cos(MathUtil.normalizeAngle(strokeAngle))) >> 10;
                    int dy = -(strokeLength * MathUtil.sin(MathUtil.normalizeAngle(strokeAngle))) >> 10;
                    TrailNode stroke = new TrailNode(point.x + dx, point.y + dy, j);
                    stroke.mark = 0;
                    paths[i].addElement(stroke);
                }
            }
        }
    }

    public final void update() {
        if (this.head != null) {
            try {
                // Layout is rebuilt only on odd ticks. Parents and marks are reset first so the
                // unchained picker sees every anchor as unvisited.
                if (Screen.gameTick % 2 != 1) {
                    return;
                }

                this.head.parent = -1;
                this.head.mark = -1;
                for (int i = 0; i < this.nodes.size(); i++) {
                    this.nodes.elementAt(i).mark = -1;
                    this.nodes.elementAt(i).parent = -1;
                }

                // In chained wrap mode, once more than 30 units of currentTimeMillis / 10 (about
                // 300 ms) have passed, the first anchor becomes the new head and leaves the list.
                // The chain then shortens by one, until one anchor remains. lastTick starts at 0,
                // so the first check passes.
                if (this.chained && this.wrap && this.nodes.size() > 1 &&
                        System.currentTimeMillis() / 10L - this.lastTick > 30L) {
                    this.lastTick = System.currentTimeMillis() / 10L;
                    this.head = this.nodes.elementAt(0);
                    this.nodes.removeElementAt(0);
                }

                this.layout(this.nodes, this.head, this.chained);

                // frames counts rebuilds from 0, so the task leaves activeTasks in the rebuild
                // where frames is 4, the fifth.
                if (this.frames > 3) {
                    this.drawLimit = 7;
                    TaskBase.activeTasks.removeElement(this);
                }

                this.frames++;
            } catch (Exception e) {
                // Exceptions from layout are printed and swallowed, so update itself does not
                // throw.
                e.printStackTrace();
            }
        } else {
            TaskBase.finishedTasks.addElement(this);
        }
    }

    public final void render(GameGraphics g) {
        // Several renders in one game tick share a frame: only the first one advances phase, the
        // drawLimit growth and the anchor frame counters.
        boolean newFrame = lastFrame != Screen.gameTick;
        if (newFrame) {
            lastFrame = Screen.gameTick;
        }

        this.drawn = 0;
        if (newFrame) {
            this.phase++;
            if (this.phase >= 12) {
                this.phase = 0;
            }
        }

        if (this.paths != null) {
            for (int i = 0; i < this.paths.length; i++) {
                for (int j = 0; j < this.paths[i].size(); j++) {
                    TrailNode node = this.paths[i].elementAt(j);
                    if (node.parent >= 0 && node.parent < this.paths[i].size()) {
                        TrailNode next = this.paths[i].elementAt(node.parent);
                        if (Screen.isVisible(node.x, node.y) && Screen.isVisible(next.x, next.y)) {
                            g.setColor(this.colors[0]);
                            g.drawLine(node.x, node.y, next.x, next.y);
                            if (node.mark == -1) {
                                g.setColor(this.colors[1]);
                                g.drawLine(node.x - 1, node.y, next.x - 1, next.y);
                                if (this.chained && this.wrap) {
                                    g.drawLine(node.x + 1, node.y, next.x + 1, next.y);
                                }
                            }
                        }

                        // Every linked segment counts toward the budget, visible or not. Once
                        // drawLimit is reached this call stops, and the limit grows only on a new
                        // frame, so a wrap chain shows 7 more segments per tick: 7, 14, 21.
                        if (this.chained && this.wrap) {
                            this.drawn++;
                            if (this.drawn >= this.drawLimit) {
                                if (newFrame) {
                                    this.drawLimit += 7;
                                }
                                return;
                            }
                        }
                    }
                }

                // Reached only for paths drawn in full; each anchor's frame counter cycles from 0
                // to 11.
                if (newFrame) {
                    TrailNode anchor = this.nodes.elementAt(i);
                    anchor.frame++;
                    if (anchor.frame >= 12) {
                        anchor.frame = 0;
                    }
                }
            }
        }
    }
}
