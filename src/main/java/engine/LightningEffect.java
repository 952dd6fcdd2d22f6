/*
 * Draws a short-lived lightning bolt from an origin node to a list of target nodes. spawn filters
 * the targets, builds the first bolt and registers the effect in activeEffects. update rebuilds
 * the whole bolt with fresh random jitter on odd ticks and removes the effect after five rebuilds.
 * draw walks the per-target node lists and strokes each node-to-parent link. buildBolt keeps one
 * list per target in subNodes, each node's parent being an index into its own list, and draw
 * relies on subNodes having one list per entry of nodes.
 */
package engine;

public final class LightningEffect extends Effect {
    /**
     * Index 0 is the core line color; index 1 is replaced by the spawn color and used for the
     * extra strands along links that end at a target.
     */
    private int[] colors= {0xFCFCFD, 0xAAB7FC};
    private NodeList nodes;
    /**
     * One list per target, parallel to nodes: the jittered path to that target, its closing node
     * and its twigs. Every parent index refers to a position in the same list.
     */
    private NodeList[] subNodes;
    private Node origin;
    /**
     * Time of the last origin hop, in units of 10 ms; starting at 0 lets the first animated update
     * hop at once.
     */
    private long lastUpdate;
    private boolean animating;
    /**
     * Only assigned in the constructor, so in animated mode the reveal limit and the right-hand
     * strand apply on every draw.
     */
    private boolean snapLinks;
    /**
     * Number of rebuilds done by update; the effect removes itself once this passes 3.
     */
    private int framePhase;
    /**
     * Cycles 0 to 11, advanced once per game tick by draw.
     */
    private int colorPhase;
    private int drawnNodes;
    /**
     * How many links draw may stroke before returning in animated mode; starts at 7 and is put
     * back to 7 when the effect ends.
     */
    private int drawLimit;
    /**
     * The GameState.tick seen by the last draw, so per-tick counters advance only on the first
     * draw of a tick.
     */
    private int lastTick;
    
    public LightningEffect() {
        nodes= new NodeList();
        lastUpdate= 0;
        animating= false;
        snapLinks= true;
        framePhase= 0;
        colorPhase= 0;
        drawnNodes= 0;
        drawLimit= 7;
        lastTick= -1;
    }

    /**
     * Builds one bolt and registers it. The caller's list is filtered in place and becomes the
     * effect's nodes, so later updates change that same list.
     */
    public static void spawn(NodeList initialNodes, Node origin, boolean animate, int boltColor) {
        LightningEffect effect;
        effect= new LightningEffect();
        effect.colors[1]= boltColor;
        // drop nodes that lie too far from the origin
        for (int i = 0; i < initialNodes.size(); i++) {
            Node candidateNode;
            candidateNode= initialNodes.elementAt(i);
            // A node is dropped if it lies 100 or more away horizontally or 50 or more vertically;
            // null entries are kept.
            if (candidateNode != null && (MathUtil.abs(candidateNode.x - origin.x) >= 100 || MathUtil.abs(candidateNode.y - origin.y) >= 50)) {
                initialNodes.removeElementAt(i);
                // Step back so the element shifted into slot i is checked too.
                i--;
            }
        }
        effect.buildBolt(initialNodes, origin, animate);
        // Registered even when no target survived and no bolt was built; update then hands such an
        // effect to pendingEffects.
        activeEffects.addElement(effect);
    }

    /**
     * Rebuilds subNodes from scratch for the given targets and origin. The outer loop lays one
     * main path per target until each target has one; the final pass closes each path on its
     * target and adds random twigs. An empty target list leaves all state untouched.
     */
    private void buildBolt(NodeList targetNodes, Node startNode, boolean animateNodes) {
        if (targetNodes.size() == 0) {
            return;
        }
        animating= animateNodes;
        // Without animation, targets are ordered by ascending x with a swap sort, so index order
        // runs left to right.
        if (!animateNodes) {
            int count;
            count= targetNodes.size();
            for (int j = 0; j < count - 1; j++) {
                Node pivot;
                pivot= targetNodes.elementAt(j);
                for (int k = j + 1; k < count; k++) {
                    Node other;
                    other= targetNodes.elementAt(k);
                    if (pivot.x > other.x) {
                        targetNodes.setElementAt(pivot, k);
                        targetNodes.setElementAt(other, j);
                        pivot= other;
                    }
                }
            }
        }
        nodes= targetNodes;
        origin= startNode;
        subNodes= new NodeList[targetNodes.size()];

        for (int i = 0; i < subNodes.length; i++) {
            subNodes[i]= new NodeList();
        }
        // Only branch 0 starts with the origin, so its first path node links to it; other lists
        // start empty and their first node gets parent -1, which draw skips.
        startNode.parent= -1;
        subNodes[0].addElement(startNode);
        int branch= -1;
        int built = 0;
        while (built < targetNodes.size()) {
            Node seedNode;
            int currentX;
            int currentY;
            int baseAngle;
            int stepLength;
            int step;
            int parentIndex;
            currentX= startNode.x;
            currentY= startNode.y;
            // In animated mode each branch after the first starts at the previous target, chaining
            // the bolt from target to target.
            if (animateNodes && branch != -1) {
                seedNode= targetNodes.elementAt(branch);
                currentX= seedNode.x;
                currentY= seedNode.y;
            }
            if (!animateNodes) {
                int branchCount;
                branchCount= 0;
                // Picks one unused target at random; kind -1 marks unused, and the chosen target
                // is set to 0 so it is not picked again in this build.
                for (int m = 0; m < targetNodes.size(); m++) {
                    if (targetNodes.elementAt(m).kind == -1) {
                        branchCount++;
                    }
                }
                if (branchCount != 0) {
                    int target;
                    int seen;
                    target= MathUtil.random(branchCount);
                    seen= 0;
                    branch= -1;
                    for (int n = 0; n < targetNodes.size(); n++) {
                        Node branchNode;
                        branchNode= targetNodes.elementAt(n);
                        if (branchNode.kind == -1) {
                            if (target == seen) {
                                branchNode.kind= 0;
                                branch= n;
                                break;
                            }
                            seen++;
                        }
                    }
                } else {
                    branch= -1;
                }
            } else {
                // Animated branches are taken in list order: 0, 1, 2 and so on.
                branch++;
            }
            // Parent of the first new node: 0, the origin, for branch 0, or -1 for an empty list;
            // parentIndex++ then makes each later node point at the one before it.
            parentIndex= subNodes[branch].size() - 1;
            seedNode= targetNodes.elementAt(branch);
            // Screen y grows downward, so dy is negated to get a conventional angle; the offsets
            // below negate sin back.
            baseAngle= MathUtil.angle(seedNode.x - currentX, -(seedNode.y - currentY));
            stepLength= MathUtil.random(15) + 10;
            step= 0;
            // walk towards the target in jittered steps until close enough
            while (true) {
                int angle;
                angle= 0;
                // At step 0 there is no jitter and the node sits exactly on the start point.
                if (step != 0) {
                    angle= baseAngle - 5 + MathUtil.random(10);
                }
                angle= MathUtil.normalizeAngle(angle);
                int dx;
                int dy;
                Node nextNode;
                // Offsets are measured from the branch start, not from the previous node, with cos
                // and sin scaled by 1024. For example, stepLength 20, step 3 and cos 1024 give
                // dx = 60.
                dx= stepLength * step * MathUtil.cos(angle) >> 10;
                dy= -(stepLength * step * MathUtil.sin(angle)) >> 10;
                nextNode= new Node(currentX + dx, currentY + dy, parentIndex++);
                subNodes[branch].addElement(nextNode);
                // Stops once the new node is within 20 of the target's distance. With the target
                // 100 away and stepLength 20, ignoring jitter, step 4 reaches 80 >= 80 and ends
                // the path with 5 nodes; a target 20 or less away gets only the step-0 node.
                if (MathUtil.distance(currentX, currentY, currentX + dx, currentY + dy) >= MathUtil.distance(currentX, currentY, seedNode.x, seedNode.y) - 20) {
                    built++;
                    break;
                }
                step++;
            }
        }

        // segmentSizeBefore keeps the twig loop off the closing node and off twigs added in this
        // pass.
        for (int i = 0; i < subNodes.length; i++) {
            int segmentSizeBefore = subNodes[i].size();
            Node branchLeaf;
            branchLeaf= nodes.elementAt(i);
            // The target takes the last path index as parent and kind -1; the closing node copies
            // it into the list so draw can link the target's position to the path end.
            branchLeaf.parent= (byte) (subNodes[i].size() - 1);
            branchLeaf.kind= -1;
            Node closingNode = new Node(branchLeaf.x, branchLeaf.y, branchLeaf.parent);
            closingNode.kind= -1;
            subNodes[i].addElement(closingNode);
            // Twigs start from index 1; index 0 is the origin or the step-0 node at the branch
            // start.
            for (int j = 1; j < segmentSizeBefore; j++) {
                Node parentNode;
                int subCount;
                parentNode= subNodes[i].elementAt(j);
                // Each path node gets random(2) twigs of length 5 plus random(10), at angles from
                // 180 upward, each linked back to that node by index j and marked kind 0 so only
                // the core color is drawn.
                subCount= MathUtil.random(2);
                for (int k = 0; k < subCount; k++) {
                    int angleOffset;
                    int dx;
                    int dy;
                    Node subNode;
                    angleOffset= 180 + MathUtil.random(180);
                    int stepLength = 5 + MathUtil.random(10);
                    dx= stepLength * MathUtil.cos(MathUtil.normalizeAngle(angleOffset)) >> 10;
                    dy= -(stepLength * MathUtil.sin(MathUtil.normalizeAngle(angleOffset))) >> 10;
                    subNode = new Node(parentNode.x + dx, parentNode.y + dy, j);
                    subNode.kind= 0;
                    subNodes[i].addElement(subNode);
                }
            }
        }
    }

    public final void update() {
        // origin is set only by a build that had targets, so this catches an effect whose spawn
        // found none in range; it is passed to pendingEffects and nothing else happens.
        if (origin == null) {
            pendingEffects.addElement(this);
            return;
        }
        try {
            // the bolt is rebuilt every other tick
            if (GameState.tick % 2 != 1) {
                return;
            }
            // Resetting every target to kind -1 and parent -1 makes all of them selectable again
            // by the random pick in buildBolt.
            origin.parent= -1;
            origin.kind= -1;
            for (int j = 0; j < nodes.size(); j++) {
                Node targetNode;
                targetNode= nodes.elementAt(j);
                targetNode.kind= -1;
                targetNode.parent= -1;
            }
            // Animated hop: after more than 300 ms, that is 30 units of 10 ms, the first target
            // becomes the origin and leaves the list, so the bolt advances one target; the last
            // target stays.
            if (animating && snapLinks && nodes.size() > 1 && (System.currentTimeMillis() / 10) - lastUpdate > 30) {
                lastUpdate= System.currentTimeMillis() / 10;
                origin= nodes.elementAt(0);
                nodes.removeElementAt(0);
            }
            buildBolt(nodes, origin, animating);
            // At framePhase 4, after the fifth rebuild here, the effect leaves activeEffects and
            // drawLimit returns to 7.
            if (framePhase > 3) {
                drawLimit= 7;
                activeEffects.removeElement(this);
            }
            framePhase++;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Strokes every link from a node to its parent in the same list when both ends are visible.
     * colorPhase, drawLimit and each target's phase advance only on the first draw call of a tick.
     */
    public final void draw(Canvas canvas) {
        boolean validFrame;
        validFrame= lastTick != GameState.tick;
        if (validFrame) {
            lastTick= GameState.tick;
        }
        drawnNodes= 0;
        if (validFrame) {
            colorPhase++;
            if (colorPhase >= 12) {
                colorPhase= 0;
            }
        }
        if (subNodes == null) {
            return;
        }
        for (int i = 0; i < subNodes.length; i++) {
            for (int j = 0; j < subNodes[i].size(); j++) {
                Node currentNode;
                currentNode= subNodes[i].elementAt(j);
                // Parent indexes outside the list, including -1, mean the node has no link.
                if (currentNode.parent >= 0 && currentNode.parent < subNodes[i].size()) {
                    Node parentNode;
                    parentNode= subNodes[i].elementAt(currentNode.parent);
                    if (GameState.isVisible(currentNode.x, currentNode.y) && GameState.isVisible(parentNode.x, parentNode.y)) {
                        canvas.setColor(colors[0]);
                        canvas.drawLine(currentNode.x, currentNode.y, parentNode.x, parentNode.y);
                        // Nodes of kind -1, such as each closing node, get a second strand one
                        // pixel left in colors[1], and in animated mode a third one pixel right.
                        if (currentNode.kind == -1) {
                            canvas.setColor(colors[1]);
                            canvas.drawLine(currentNode.x - 1, currentNode.y, parentNode.x - 1, parentNode.y);
                            if (animating && snapLinks) {
                                canvas.drawLine(currentNode.x + 1, currentNode.y, parentNode.x + 1, parentNode.y);
                            }
                        }
                    }
                    // Reveal limit. Links are counted even when off screen, and drawLimit grows
                    // by 7 per tick, so 7, 14, then 21 links show on successive ticks. Returning
                    // early also skips the phase step of the remaining targets.
                    if (animating && snapLinks) {
                        drawnNodes++;
                        if (drawnNodes >= drawLimit) {
                            if (validFrame) {
                                drawLimit+= 7;
                            }
                            return;
                        }
                    }
                }
            }
            // On repeat draws in the same tick, target phases stay put.
            if (!validFrame) {
                continue;
            }
            Node targetNode;
            // Every build gives nodes and subNodes the same length, so index i names this branch's
            // target; its phase cycles 0 to 11.
            targetNode= nodes.elementAt(i);
            targetNode.phase++;
            if (targetNode.phase >= 12) {
                targetNode.phase= 0;
            }
        }
    }
}
