/*
 * Draws a short-lived lightning effect from an origin to a list of target points. create drops far
 * targets, builds the shape and registers the task. build gives each target a jagged trunk of
 * segments plus random side twigs, stored as point lists in which each point names its parent by
 * index. update rebuilds the shape with fresh randomness on odd frames, moves the origin along the
 * targets when animating, and removes the task on its fifth rebuild. draw joins each point to its
 * parent with outline and core lines.
 */
package app.effects2;

public final class LightningBolt extends GameTask {
    /**
     * colors[0] draws the outline of every link and colors[1] the core lines. The array belongs to
     * this instance, so create's write to colors[1] affects only this bolt.
     */
    private int[] colors = {16579837, 11188220};
    /**
     * build stores the caller's own list here, so sorting and removals change that list. Each
     * target's fixed and parentIndex fields double as scratch markers.
     */
    private PointList points = new PointList();
    /**
     * One list per target, parallel to points. Within a list, parentIndex values index into that
     * same list, and -1 marks a root that draws no line.
     */
    private PointList[] branches;
    private Point origin;
    /**
     * Kept in hundredths of a second (currentTimeMillis / 10); starting at 0 lets the first origin
     * shift happen at once.
     */
    private long lastUpdateTime = 0;
    private boolean animating = false;
    private boolean flicker = true;
    private int frameCount = 0;
    private int paletteIndex = 0;
    private int drawCount = 0;
    /**
     * Caps drawCount while animating and flickering, and grows by 7 per new frame, so the bolt is
     * revealed a few links at a time.
     */
    private int drawLimit = 7;
    private int lastFrame = -1;

    /**
     * Creates a lightning bolt effect from the origin to the given points and registers it.
     *
     * @param points the target points the bolt reaches
     * @param origin the starting point of the bolt
     * @param animate true for trunks chained from point to point, false for trunks from the origin
     *        to the points in random order
     * @param color the color of the bolt's core lines
     */
    public static void create(PointList points, Point origin, boolean animate, int color) {
        LightningBolt bolt = new LightningBolt();
        bolt.colors[1] = color;

        // Remove points that are too far from the origin
        for (int i = 0; i < points.size(); i++) {
            Point p = points.elementAt(i);
            if (p != null) {
                int dx = p.x - origin.x;
                int dy = p.y - origin.y;
                // A point is dropped when it is 100 or more away horizontally or 50 or more
                // vertically: dx = -100 is removed, while dx = 99, dy = 49 stays. Null entries are
                // kept.
                if (MathUtil.abs(dx) >= 100 || MathUtil.abs(dy) >= 50) {
                    points.removeElementAt(i);
                    // Stepping back rechecks the element that slid into slot i.
                    i--;
                }
            }
        }

        bolt.build(points, origin, animate);
        GameTask.activeTasks.addElement(bolt);
    }

    private void build(PointList points, Point origin, boolean animate) {
        if (points.size() == 0) return;

        animating = animate;

        if (!animate) {
            // Sort points by x-coordinate
            PointList sortedPoints = points;
            // sortedPoints is the same object as points, so the ascending-x order is written into
            // the caller's list.
            int pointCount = points.size();
            for (int i = 0; i < pointCount - 1; i++) {
                // smallest holds the least x found so far for slot i, and each smaller one is
                // swapped into i. After pass i, slot i holds the least x of the rest.
                Point smallest = sortedPoints.elementAt(i);
                for (int j = i + 1; j < pointCount; j++) {
                    Point current = sortedPoints.elementAt(j);
                    if (smallest.x > current.x) {
                        sortedPoints.setElementAt(smallest, j);
                        sortedPoints.setElementAt(current, i);
                        smallest = current;
                    }
                }
            }
        }

        this.points = points;
        this.origin = origin;
        branches = new PointList[points.size()];

        // Initialize branches
        for (int i = 0; i < branches.length; i++) {
            branches[i] = new PointList();
        }

        origin.parentIndex = -1;
        branches[0].addElement(origin);

        int targetIndex = -1;
        for (int i = 0; i < points.size(); i++) {
            int currentX = origin.x;
            int currentY = origin.y;

            // Animating mode chains trunks: trunk i starts at target i - 1 and the first one at
            // the origin. Otherwise every trunk starts at the origin.
            if (animate && targetIndex != -1) {
                Point target = points.elementAt(targetIndex);
                currentX = target.x;
                currentY = target.y;
            }

            if (!animate) {
                // Select random target point
                PointList sourcePoints = points;
                int freeCount = 0;
                for (int j = 0; j < sourcePoints.size(); j++) {
                    Point p = sourcePoints.elementAt(j);
                    // fixed == -1 marks a target with no trunk yet in this build. Picking a target
                    // sets it to 0, so in random mode each target gets one trunk, in random order.
                    if (p.fixed == -1) {
                        freeCount++;
                    }
                }

                if (freeCount != 0) {
                    // The random number is a rank among free targets only. With targets 0 to 3,
                    // where 1 and 3 are taken, randomIndex 1 skips free target 0 and stops at
                    // target 2.
                    int randomIndex = MathUtil.random(freeCount);
                    int validCount = 0;
                    targetIndex = -1;
                    for (int j = 0; j < sourcePoints.size(); j++) {
                        Point p = sourcePoints.elementAt(j);
                        if (p.fixed == -1) {
                            if (randomIndex == validCount) {
                                p.fixed = 0;
                                targetIndex = j;
                                break;
                            }
                            validCount++;
                        }
                    }
                } else {
                    targetIndex = -1;
                }
            } else {
                targetIndex++;
            }

            // The first segment's parent is 0 (the origin) in the list that already holds it and
            // -1 in an empty list, which makes that segment a root.
            int lastIndex = branches[targetIndex].size() - 1;
            Point targetPoint = points.elementAt(targetIndex);
            int angle = MathUtil.angle(targetPoint.x - currentX, -(targetPoint.y - currentY));
            int length = 10 + MathUtil.random(15);

            // Build main trunk until it comes within 20 units of the target
            for (int j = 0; ; j++) {
                int offset = 0;
                if (j != 0) {
                    offset = (angle - 5) + MathUtil.random(10);
                }

                int heading = MathUtil.normalizeAngle(offset);
                // >> 10 scales the product back down, treating cos and sin as fixed-point with 10
                // fractional bits. Each offset is measured from the trunk's start, not from the
                // previous segment.
                int offsetX = (length * j * MathUtil.cos(heading)) >> 10;
                int offsetY = -(length * j * MathUtil.sin(heading)) >> 10;

                Point segment = new Point(currentX + offsetX, currentY + offsetY, lastIndex++);
                branches[targetIndex].addElement(segment);

                // With the target 100 away and length 20, segments sit 0, 20, 40, 60 and 80 out;
                // 80 >= 100 - 20 ends the trunk, and the endpoint below closes the gap.
                if (MathUtil.distance(currentX, currentY, currentX + offsetX, currentY + offsetY) >=
                    MathUtil.distance(currentX, currentY, targetPoint.x, targetPoint.y) - 20) {
                    break;
                }
            }
        }

        // Build branches
        for (int i = 0; i < branches.length; i++) {
            int trunkSize = branches[i].size();
            Point branchPoint = points.elementAt(i);
            // branches[i] always holds the trunk aimed at points[i], so the endpoint links that
            // target to the last trunk segment.
            branchPoint.parentIndex = (byte) (branches[i].size() - 1);
            branchPoint.fixed = -1;

            // Create endpoint for branch
            Point endPoint = new Point(branchPoint.x, branchPoint.y, branchPoint.parentIndex);
            endPoint.fixed = -1;
            branches[i].addElement(endPoint);

            // Build sub-branches
            for (int k = 1; k < trunkSize; k++) {
                Point segment = branches[i].elementAt(k);
                int subBranches = MathUtil.random(2);

                for (int j = 0; j < subBranches; j++) {
                    int angle = (180 + MathUtil.random(180));
                    int length = 5 + MathUtil.random(10);
                    int offsetX = (length * MathUtil.cos(MathUtil.normalizeAngle(angle))) >> 10;
                    int offsetY = -(length * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;

                    Point subSegment = new Point(segment.x + offsetX, segment.y + offsetY, k);
                    // fixed 0 keeps twigs to the outline colour; draw adds a core line only for
                    // points with fixed == -1.
                    subSegment.fixed = 0;
                    branches[i].addElement(subSegment);
                }
            }
        }
    }

    public final void update() {
        if (origin != null) {
            try {
                if (GameState.frame % 2 != 1) return;

                origin.parentIndex = -1;
                origin.fixed = -1;

                for (int i = 0; i < points.size(); i++) {
                    Point p = points.elementAt(i);
                    p.fixed = -1;
                    p.parentIndex = -1;
                }

                // While animating, at most once per 300 ms, the first target becomes the origin
                // and leaves the list, so the bolt's start walks along the chain until one target
                // is left.
                if (animating && flicker && points.size() > 1) {
                    if (System.currentTimeMillis() / 10 - lastUpdateTime > 30) {
                        lastUpdateTime = System.currentTimeMillis() / 10;
                        origin = points.elementAt(0);
                        points.removeElementAt(0);
                    }
                }

                build(points, origin, animating);

                // The check comes before the increment: rebuilds at counts 0 to 3 keep the task,
                // and the fifth removes it from activeTasks with drawLimit back at 7.
                if (frameCount > 3) {
                    drawLimit = 7;
                    GameTask.activeTasks.removeElement(this);
                }
                frameCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GameTask.removedTasks.addElement(this);
        }
    }

    public final void draw(Painter painter) {
        // draw may run several times per game frame. Palette, drawLimit growth and phase advance
        // only on the first call for each frame.
        boolean newFrame = lastFrame != GameState.frame;
        if (newFrame) lastFrame = GameState.frame;

        drawCount = 0;
        if (newFrame) {
            paletteIndex++;
            if (paletteIndex >= 12) {
                paletteIndex = 0;
            }
        }

        if (branches == null) return;

        // Draw each branch
        for (int branchIndex = 0; branchIndex < branches.length; branchIndex++) {
            for (int i = 0; i < branches[branchIndex].size(); i++) {
                Point point = branches[branchIndex].elementAt(i);
                if (point.parentIndex >= 0 && point.parentIndex < branches[branchIndex].size()) {
                    Point parent = branches[branchIndex].elementAt(point.parentIndex);

                    if (GameState.isOnScreen(point.x, point.y) &&
                        GameState.isOnScreen(parent.x, parent.y)) {

                        painter.setColor(colors[0]);
                        painter.drawLine(point.x, point.y, parent.x, parent.y);

                        if (point.fixed == -1) {
                            painter.setColor(colors[1]);
                            painter.drawLine(
                                point.x - 1,
                                point.y,
                                parent.x - 1,
                                parent.y
                            );

                            if (animating && flicker) {
                                painter.drawLine(
                                    point.x + 1,
                                    point.y,
                                    parent.x + 1,
                                    parent.y
                                );
                            }
                        }
                    }

                    // Every linked point counts, drawn or off screen. At drawLimit this call
                    // stops, and a new frame raises the limit: 7 links on one frame, 14 on the
                    // next, then 21.
                    if (animating && flicker) {
                        drawCount++;
                        if (drawCount >= drawLimit) {
                            if (newFrame) drawLimit += 7;
                            return;
                        }
                    }
                }
            }

            // Reached only for lists drawn in full, so an early return also skips the phase step
            // of the remaining targets. Each phase cycles 0 to 11.
            if (newFrame) {
                Point point = points.elementAt(branchIndex);
                point.phase++;
                if (point.phase >= 12) {
                    point.phase = 0;
                }
            }
        }
    }
}
