/*
 * Builds and animates a branching rope from an origin point out to a set of endpoint nodes. spawn
 * drops endpoints too far from the origin, calls layout and registers the task. layout fills one
 * link list per endpoint by stepping jittered links toward it, then adds random side branches.
 * update, on odd ticks, resets endpoint flags, may promote the first endpoint to anchor in active
 * mode, and rebuilds the layout. render draws each link to its parent inside its segment, pairing
 * segments[i] with nodes.elementAt(i).
 */
package app.rope;

public final class RopeSimulation extends Task {
  /**
   * colors[0] is the base line color; colors[1] is overwritten by spawn and used for the offset
   * lines of nodes whose state is -1.
   */
  private int[] colors = new int[] { 16579837, 11188220 };
  private NodeList nodes = new NodeList();
  private NodeList[] segments;
  private RopeNode anchor;
  
  private long lastStepTime = 0L;
  private boolean active = false;
  private boolean shadowEnabled = true;
  private int frameCount = 0;
  private int colorPhase = 0;
  private int drawCount = 0;
  /**
   * In active shadow mode render stops after drawLimit lines and raises the limit by 7 on each new
   * tick, so the rope appears progressively.
   */
  private int drawLimit = 7;
  private int lastFrame = -1;

  public static void spawn(NodeList points, RopeNode origin, boolean ordered, int color) {
    RopeSimulation sim = new RopeSimulation();
    sim.colors[1] = color;
    
    
    for(int i = 0; i < points.size(); i++) {
      RopeNode node = points.elementAt(i);
      // An endpoint 100 px or more away horizontally, or 50 px or more vertically, is removed; i--
      // rechecks the element that shifts into slot i. Example: origin (0,0) and node (120,10) is
      // removed.
      if(node != null && (MathUtil.abs(node.x - origin.x) >= 100 || MathUtil.abs(node.y - origin.y) >= 50)) {
        points.removeElementAt(i);
        i--;
      }
    }
    
    sim.layout(points, origin, ordered);
    Task.activeTasks.addElement(sim);
  }

  private void layout(NodeList nodes, RopeNode start, boolean active) {
    if(nodes.size() == 0) 
      return;

    this.active = active;
    
    // If not active, sort nodes by x coordinate
    if(!active) {
      NodeList sorted = nodes;
      int count = nodes.size();
      
      // In-place sort by ascending x: a holds the smallest x found so far for slot i and is
      // swapped forward whenever a smaller one appears.
      for(int i = 0; i < count - 1; i++) {
        RopeNode a = sorted.elementAt(i);
        
        for(int j = i + 1; j < count; j++) {
          RopeNode b = sorted.elementAt(j);
          
          if(a.x > b.x) {
            sorted.setElementAt(a, j);
            sorted.setElementAt(b, i);
            a = b;
          }
        }
      }
    }
    
    // Generate a random rope skeleton from start to each endpoint
    this.nodes = nodes;
    anchor = start;
    segments = new NodeList[nodes.size()];
    
    for(int i = 0; i < segments.length; i++)
      segments[i] = new NodeList();
    
    // Parent -1 keeps render from drawing a line from the anchor.
    start.parent = -1;
    // Only segment 0 starts with the anchor, so other segments begin empty and their first link
    // gets parent index -1.
    segments[0].addElement(start);
    int curSegment = -1;
    int drawn = 0;

    while(drawn < nodes.size()) {
      int fromX = start.x;
      int fromY = start.y;
      
      // For active mode, start from the end of the previous segment
      if(active && curSegment != -1) {
        RopeNode prevEnd = nodes.elementAt(curSegment);
        fromX = prevEnd.x;
        fromY = prevEnd.y;
      }
      
      // Pick next segment
      if(!active) {
        NodeList undrawn = nodes;
        int remaining = 0;
        
        // Count how many segments haven't been drawn yet
        for(int i = 0; i < undrawn.size(); i++) {
          RopeNode n = undrawn.elementAt(i);
          // Non-active picking relies on state -1 marking endpoints not yet drawn; a picked
          // endpoint is set to 0.
          if(n.state == -1)
            remaining++;
        }
        
        // Stays -1 when no undrawn segment is picked
        curSegment = -1;
        
        if(remaining != 0) {
          // Pick a random undrawn segment
          int pick = MathUtil.nextInt(remaining);
          int idx = 0;
          
          for(int i = 0; i < undrawn.size(); i++) {
            RopeNode n = undrawn.elementAt(i);
            
            if(n.state == -1) {
              if(pick == idx) {
                n.state = 0;
                curSegment = i;
                break;
              }
              
              idx++;
            }
          }
        }
      }
      else {
        // Active mode walks endpoints in list order, and each segment starts at the previous
        // endpoint, chaining them.
        curSegment++;
      }
      
      // Each new link's parent is the index of the link added before it.
      int curIndex = segments[curSegment].size() - 1;
      RopeNode target = nodes.elementAt(curSegment);
      
      // dy is negated because screen y grows downward.
      int targetAngle = MathUtil.angleOf(target.x - fromX, -(target.y - fromY));
      int linkLen = MathUtil.nextInt(15) + 10;
      
      int step = 0;
      
      // Keep generating links until we get close to the target
      while(true) {
        int angleVar = 0;
        
        // The first link (step 0) lies on the start point itself. Later links jitter the heading a
        // few steps around targetAngle.
        if(step != 0)
          angleVar = targetAngle - 5 + MathUtil.nextInt(10);
        
        int ropeAngle = MathUtil.angleFromIndex(angleVar);
        
        // Link k lies k*linkLen along the heading, and >> 10 divides by 1024. For example, linkLen
        // 20, step 3 and a trig value of 1024 give 60 px.
        int segDx = linkLen * step * MathUtil.cosFixed(ropeAngle) >> 10;
        int segDy = -(linkLen * step * MathUtil.sinFixed(ropeAngle)) >> 10;
        
        RopeNode link = new RopeNode(fromX + segDx, fromY + segDy, curIndex++);
        segments[curSegment].addElement(link);
        
        // A segment ends at the first link within 20 px of the target's distance; for a target 100
        // px away, at the first link at least 80 px out.
        if(MathUtil.distance(fromX, fromY, fromX + segDx, fromY + segDy) >= MathUtil.distance(fromX, fromY, target.x, target.y) - 20) {
          drawn++;
          break;
        }
        
        step++;
      }
    }
    
    // Add branch nodes
    for(int i = 0; i < segments.length; i++) {
      int linkCount = segments[i].size();
      RopeNode endpoint = nodes.elementAt(i);
      // The endpoint points at its segment's last link, and a copy with state -1 is appended so
      // render draws that final stretch highlighted.
      endpoint.parent = (byte)(segments[i].size() - 1);
      endpoint.state = -1;
      
      RopeNode secondary = new RopeNode(endpoint.x, endpoint.y, endpoint.parent);
      secondary.state = -1;
      segments[i].addElement(secondary);
      
      // Random side branches for each link in the segment
      for(int j = 1; j < linkCount; j++) {
        RopeNode link = segments[i].elementAt(j);
        int branches = MathUtil.nextInt(2);
        
        for(int b = 0; b < branches; b++) {
          int branchAngle = 180 + MathUtil.nextInt(180);
          int branchLen = 5 + MathUtil.nextInt(10);
          
          int branchDx = branchLen * MathUtil.cosFixed(MathUtil.angleFromIndex(branchAngle)) >> 10;
          int branchDy = -(branchLen * MathUtil.sinFixed(MathUtil.angleFromIndex(branchAngle))) >> 10;
          
          RopeNode branch = new RopeNode(link.x + branchDx, link.y + branchDy, j);
          branch.state = 0;
          segments[i].addElement(branch);
        }
      }
    }
  }

  public final void update() {
    if(anchor == null) {
      Task.finishedTasks.addElement(this);
      return;
    }
    
    try {
      // Only update on odd ticks
      if(Screen.tick % 2 != 1)
        return;
      anchor.parent = -1;
      anchor.state = -1;
      
      // Every endpoint goes back to state -1 so the next non-active layout treats all of them as
      // undrawn.
      for(int i = 0; i < nodes.size(); i++) {
        RopeNode node = nodes.elementAt(i);
        node.state = -1;
        node.parent = -1;
      }
      
      // Times are in 10 ms units, so more than 30 means over 300 ms; then the first endpoint
      // becomes the anchor and is removed, shortening the rope.
      if(active && shadowEnabled && nodes.size() > 1 && System.currentTimeMillis() / 10L - lastStepTime > 30L) {
        lastStepTime = System.currentTimeMillis() / 10L;
        
        anchor = nodes.elementAt(0);
        nodes.removeElementAt(0);
      }
      
      layout(nodes, anchor, active);
      
      // frameCount advances only on processed ticks, so removal comes on the fifth processed
      // update.
      if(frameCount > 3) {
        drawLimit = 7;
        Task.activeTasks.removeElement(this);
      }
      frameCount++;
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public final void render(Canvas canvas) {
    // render may run more than once per tick; the phase counters advance only on the first call.
    boolean firstPass = lastFrame != Screen.tick;
    if(firstPass)
      lastFrame = Screen.tick;
    drawCount = 0;
    
    if(firstPass) {
      colorPhase++;
      if(colorPhase >= 12)
        colorPhase = 0;
    }

    if(segments == null)
      return;
    
    for(int i = 0; i < segments.length; i++) {
      for(int j = 0; j < segments[i].size(); j++) {
        RopeNode node = segments[i].elementAt(j);
        
        // The range check skips links whose parent is -1.
        if(node.parent >= 0 && node.parent < segments[i].size()) {
          RopeNode parent = segments[i].elementAt(node.parent);
          
          if(Screen.isVisible(node.x, node.y) && Screen.isVisible(parent.x, parent.y)) {
            // Draw base line
            canvas.setColor(colors[0]);
            canvas.drawLine(node.x, node.y, parent.x, parent.y);
            
            if(node.state == -1) {
              canvas.setColor(colors[1]);
              canvas.drawLine(node.x - 1, node.y, parent.x - 1, parent.y);
              
              if(active && shadowEnabled)
                canvas.drawLine(node.x + 1, node.y, parent.x + 1, parent.y);
            }
          }
          
          if(active && shadowEnabled) {
            // drawCount counts every link with a valid parent, visible or not.
            drawCount++;
            
            if(drawCount >= drawLimit) {
              if(firstPass)
                drawLimit += 7;
              return;
            }
          }
        }
      }
      
      // Reached only when the segment finished without an early return; each endpoint's phase
      // cycles from 0 to 11.
      if(firstPass) {
        RopeNode endpoint = nodes.elementAt(i);
        endpoint.phase++;
        
        if(endpoint.phase >= 12)
          endpoint.phase = 0;
      }
    }
  }
}
