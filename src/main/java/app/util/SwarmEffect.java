/*
 * Draws jagged lines from an origin point to each nearby target point, with short random twigs
 * along them. create drops targets too far from the origin, and buildPaths turns each remaining
 * target into a list of nodes, each linked to an earlier node in its list by a parent index. tick
 * rebuilds every path with fresh randomness on odd frame numbers, in animated mode moving the
 * origin forward through the targets, and removes the task on its fifth rebuild. draw connects
 * each node to its parent; in animated trail mode it shows seven more segments on each new frame.
 */
package app.util;

import java.util.Vector;

public final class SwarmEffect extends Task {

    private int[] colors = {0xFCFCFD, 0xAAB7FC};
    /**
     * After a non-empty build this is the caller's own Vector, filtered in place, so tick's
     * removals shrink the caller's list as well.
     */
    private Vector agents = new Vector();
    private Vector[] groups;
    /**
     * Stays null when every target was filtered out, which makes tick queue the task as pending
     * instead of rebuilding.
     */
    private Node leader;
    private long lastTick;
    private boolean animated;
    private boolean showTrail;
    private int frameCount;
    private int colorIndex;
    private int drawCount;
    private int maxDraws;
    /**
     * -1 makes the first draw treat any non-negative frame number as a new frame.
     */
    private int lastFrame;

    public SwarmEffect() {
        lastTick = 0L;
        animated = false;
        showTrail = true;
        frameCount = 0;
        colorIndex = 0;
        drawCount = 0;
        maxDraws = 7;
        lastFrame = -1;
    }

    /**
     * A point is kept only if it lies less than 100 from origin in x and less than 50 in y; for
     * example, a point 120 to the right is removed.
     */
    public static void create(Vector points, Node origin, boolean animate, int trailColor) {
        SwarmEffect swarm = new SwarmEffect();
        swarm.colors[1] = trailColor;
        for (int i = 0; i < points.size(); i++) {
            Node point = (Node) points.elementAt(i);
            if (point != null && (MathUtil.abs(point.x - origin.x) >= 100 || MathUtil.abs(point.y - origin.y) >= 50)) {
                // Removing shifts later elements down, so i steps back to examine the element that
                // moved into slot i.
                points.removeElementAt(i);
                i--;
            }
        }
        swarm.buildPaths(points, origin, animate);
        Task.activeTasks.addElement(swarm);
    }

    /**
     * Animated paths form a chain in list order: origin to point 0, then point 0 to point 1, and
     * so on. Otherwise every path starts at origin, and the points are x-sorted and then taken in
     * random order. Used points are marked by changing kind from -1 to 0, and every head gets kind
     * -1 back at the end. An empty list returns before any field changes.
     */
    private void buildPaths(Vector points, Node origin, boolean animate) {
        if (points.size() == 0) {
            return;
        }
        animated = animate;
        
        if (!animate) {
            // Sort the points by x
            Vector list = points;
            int size = points.size();
            for (int i = 0; i < size - 1; i++) {
                Node first = (Node) list.elementAt(i);
                for (int j = i + 1; j < size; j++) {
                    Node second = (Node) list.elementAt(j);
                    if (first.x > second.x) {
                        list.setElementAt(first, j);
                        list.setElementAt(second, i);
                        first = second;
                    }
                }
            }
        }
        
        agents = points;
        leader = origin;
        groups = new Vector[points.size()];
        
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new Vector();
        }
        
        // The origin is node 0 of group 0, so group 0's first path node links back to it; the
        // first node of every other group gets parent -1 and is drawn unlinked.
        origin.parent = -1;
        groups[0].addElement(origin);
        
        int group = -1;
        int placed = 0;
        
        while (placed < points.size()) {
            int baseX = origin.x;
            int baseY = origin.y;
            
            // group still holds the previous point's index here, so an animated path starts at
            // that point; on the first pass it is -1 and the origin is used.
            if (animate && group != -1) {
                Node prev = (Node) points.elementAt(group);
                baseX = prev.x;
                baseY = prev.y;
            }
            
            if (!animate) {
                // Pick a random point that has not been used yet
                Vector list = points;
                // Counts the unused points (kind -1) and takes the target-th of them; with unused
                // points at indices 1, 3 and 4 and target 1, index 3 becomes the group.
                int count = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (((Node) list.elementAt(i)).kind == -1) {
                        count++;
                    }
                }
                if (count != 0) {
                    int target = MathUtil.random(count);
                    count = 0;
                    int found = -1;
                    for (int i = 0; i < list.size(); i++) {
                        Node node = (Node) list.elementAt(i);
                        if (node.kind == -1) {
                            if (target == count) {
                                node.kind = 0;
                                found = i;
                                break;
                            }
                            count++;
                        }
                    }
                    group = found;
                } else {
                    group = -1;
                }
            } else {
                group++;
            }
            
            // Each new node's parent is the index of the node added just before it, so the nodes
            // form a chain; starting at size - 1 links the first new node to the last existing
            // one.
            int nextIndex = groups[group].size() - 1;
            Node head = (Node) points.elementAt(group);
            int angle = MathUtil.atan2Deg(head.x - baseX, -(head.y - baseY));
            int stepLength = MathUtil.random(15) + 10;
            int step = 0;
            
            // Step from the base toward the head with a jittered angle until close to it
            while (true) {
                // Step 0 lies on the base whatever the angle, because dx and dy are then 0; later
                // steps take the head angle with a jitter of -5 plus a random amount.
                int offset = 0;
                if (step != 0) {
                    offset = angle - 5 + MathUtil.random(10);
                }
                
                int angleIndex = MathUtil.normalizeAngle(offset);
                // >> 10 divides by 1024, so cos and sin are in units of 1/1024. For example,
                // stepLength 20, step 3 and a cos of 512 give dx = 30.
                int dx = stepLength * step * MathUtil.cos(angleIndex) >> 10;
                int dy = -(stepLength * step * MathUtil.sin(angleIndex)) >> 10;
                Node node = new Node(baseX + dx, baseY + dy, nextIndex++);
                groups[group].addElement(node);
                
                // Stops once the node is at least as far from the base as the head, minus 20.
                // Ignoring rounding, a head 100 away with stepLength 20 ends on the node at
                // distance 80, after five nodes; a head within 20 of the base ends on the single
                // node at the base.
                if (MathUtil.distance(baseX, baseY, baseX + dx, baseY + dy) >= 
                    MathUtil.distance(baseX, baseY, head.x, head.y) - 20) {
                    break;
                }
                step++;
            }
            placed++;
        }
        
        // size is read before the tail and twigs are added, so twigs grow only from path nodes 1
        // to size - 1.
        for (int g = 0; g < groups.length; g++) {
            int size = groups[g].size();
            Node head = (Node) points.elementAt(g);
            // The head and a tail copy of it both link to the last path node; the tail's kind -1
            // gives that final segment the accent lines in draw.
            head.parent = (byte) (groups[g].size() - 1);
            head.kind = -1;
            Node tail = new Node(head.x, head.y, head.parent);
            tail.kind = -1;
            groups[g].addElement(tail);
            
            // Add short random side branches along the path
            for (int k = 1; k < size; k++) {
                Node node = (Node) groups[g].elementAt(k);
                int branches = MathUtil.random(2);
                for (int n = 0; n < branches; n++) {
                    int angle = 180 + MathUtil.random(180);
                    int len = 5 + MathUtil.random(10);
                    int dx = len * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
                    int dy = -(len * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
                    Node child = new Node(node.x + dx, node.y + dy, k);
                    child.kind = 0;
                    groups[g].addElement(child);
                }
            }
        }
    }

    public final void tick() {
        if (leader != null) {
            try {
                if (GameCanvas.frameNumber % 2 != 1) {
                    return;
                }
                
                leader.parent = -1;
                leader.kind = -1;
                for (int i = 0; i < agents.size(); i++) {
                    Node node = (Node) agents.elementAt(i);
                    node.kind = -1;
                    node.parent = -1;
                }
                
                // Advances more than 300 ms apart at most (30 units of 10 ms): the first point
                // becomes the new origin and leaves the list, so the chain shortens from its start
                // and stops shortening at one point.
                if (animated && showTrail && agents.size() > 1 && 
                    (System.currentTimeMillis() / 10L) - lastTick > 30L) {
                    lastTick = System.currentTimeMillis() / 10L;
                    leader = (Node) agents.elementAt(0);
                    agents.removeElementAt(0);
                }
                
                buildPaths(agents, leader, animated);
                
                // The test comes before the increment, so removal happens when frameCount is 4.
                if (frameCount > 3) {
                    maxDraws = 7;
                    Task.activeTasks.removeElement(this);
                }
                frameCount++;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            // With no leader there is nothing to rebuild, so the task goes to pendingTasks
            // instead.
            Task.pendingTasks.addElement(this);
        }
    }

    /**
     * A segment is drawn only when both ends are visible. Nodes with kind -1 also get the accent
     * color one pixel to the left, and in animated trail mode one pixel to the right as well.
     */
    public final void draw(Graphics graphics) {
        boolean frameChanged = lastFrame != GameCanvas.frameNumber;
        if (frameChanged) {
            lastFrame = GameCanvas.frameNumber;
        }
        drawCount = 0;
        
        if (frameChanged) {
            colorIndex++;
            if (colorIndex >= 12) {
                colorIndex = 0;
            }
        }
        
        if (groups == null) return;
        
        for (int g = 0; g < groups.length; g++) {
            for (int i = 0; i < groups[g].size(); i++) {
                Node node = (Node) groups[g].elementAt(i);
                if (node.parent >= 0 && node.parent < groups[g].size()) {
                    Node parentNode = (Node) groups[g].elementAt(node.parent);
                    
                    if (GameCanvas.isVisible(node.x, node.y) && GameCanvas.isVisible(parentNode.x, parentNode.y)) {
                        graphics.setColor(colors[0]);
                        graphics.drawLine(node.x, node.y, parentNode.x, parentNode.y);
                        if (node.kind == -1) {
                            graphics.setColor(colors[1]);
                            graphics.drawLine(node.x - 1, node.y, parentNode.x - 1, parentNode.y);
                            if (animated && showTrail) {
                                graphics.drawLine(node.x + 1, node.y, parentNode.x + 1, parentNode.y);
                            }
                        }
                    }
                    
                    // Every linked node counts, visible or not. Reaching maxDraws ends the whole
                    // draw and, on a new frame, raises the cap, so successive frames show 7, 14,
                    // 21 and so on segments; the point counters below are skipped on that return.
                    if (animated && showTrail) {
                        drawCount++;
                        if (drawCount >= maxDraws) {
                            if (frameChanged) {
                                maxDraws += 7;
                            }
                            return;
                        }
                    }
                }
            }
            
            if (frameChanged) {
                // Each point's frame counter cycles 0 to 11, stepping once per new frame after its
                // group is drawn.
                Node agent = (Node) agents.elementAt(g);
                agent.frame++;
                if (agent.frame >= 12) {
                    agent.frame = 0;
                }
            }
        }
    }
}
