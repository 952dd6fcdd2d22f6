/*
 * Drives WormEffect through the shared TaskBase lists and the Screen frame counter. Each effect is
 * created from a fixed origin at (150, 100) with 0xFF0000 as its colour. The tests check which
 * targets survive creation, how they are ordered, how often each frame selects the 0xFCFCFD
 * colour, and when the task leaves the active list. Every test starts with empty active and
 * pending lists, frame 0 and a 300 by 200 screen.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WormEffectTest {
    private final BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);

    @BeforeEach
    void freshFrame() {
        TaskBase.activeTasks.clear();
        TaskBase.pendingTasks.clear();
        Screen.frame = 0;
        Screen.width = 300;
        Screen.height = 200;
    }

    /**
     * Reads flat x, y pairs, so targets(1, 2, 3, 4) gives joints at (1, 2) and (3, 4).
     */
    private static SegmentList targets(int... xy) {
        SegmentList list = new SegmentList();
        for (int i = 0; i < xy.length; i += 2) {
            list.addElement(new Joint(xy[i], xy[i + 1], -1));
        }
        return list;
    }

    private static TaskBase create(SegmentList targets) {
        // The created task is appended to the active list, so its last element is the one just
        // made.
        WormEffect.create(targets, new Joint(150, 100, -1), true, 0xFF0000);
        return TaskBase.activeTasks.lastElement();
    }

    @Test
    void boltDrawsInBothColoursAndLeavesOnItsFifthRebuild() {
        SegmentList targets = targets(180, 110, 260, 100, 150, 160);
        TaskBase bolt = create(targets);
        // (260, 100) lies 110 across and (150, 160) lies 60 down from the origin, so only (180,
        // 110) remains.
        assertEquals(1, targets.size());
        Graphics graphics = new Graphics(image.getGraphics());
        while (TaskBase.activeTasks.contains(bolt)) {
            Screen.frame++;
            // Iterating a copy lets update take the task off the active list during the loop.
            for (TaskBase task : new ArrayList<>(TaskBase.activeTasks)) {
                task.update();
                task.draw(graphics);
            }
        }
        // The task leaves the active list on frame 9, having painted both the 0xFCFCFD colour and
        // the given red.
        assertEquals(9, Screen.frame);
        List<Integer> colours = new ArrayList<>();
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                colours.add(image.getRGB(x, y) & 0xFFFFFF);
            }
        }
        assertTrue(colours.contains(0xFCFCFD));
        assertTrue(colours.contains(0xFF0000));
    }

    @Test
    void targetsFromHundredAcrossOrFiftyDownAreDropped() {
        // Across, a gap of 99 stays and 100 goes on either side; down, 49 stays and 50 goes. The
        // survivors keep their order.
        SegmentList targets = targets(249, 100, 250, 100, 50, 100, 51, 100, 150, 149, 150, 150, 150, 50, 150, 51);
        create(targets);
        assertEquals("249,100 51,100 150,149 150,51",
                targets.stream().map(n -> n.x + "," + n.y).collect(Collectors.joining(" ")));
    }

    @Test
    void unfollowedWormSortsTheTargetsByX() {
        SegmentList targets = targets(200, 100, 120, 90, 160, 120);
        // With following off, the kept targets are reordered by ascending x.
        WormEffect.create(targets, new Joint(150, 100, -1), false, 0xFF0000);
        assertEquals("120 160 200", targets.stream().map(n -> "" + n.x).collect(Collectors.joining(" ")));
    }

    @Test
    void eachFrameRevealsSevenMoreLinks() {
        TaskBase bolt = create(targets(60, 100, 240, 100, 60, 140, 240, 140, 60, 60, 240, 60));
        int[] links = new int[1];
        Graphics counting = new Graphics(image.getGraphics()) {
            @Override
            public void setColor(int rgb) {
                // Only calls selecting 0xFCFCFD are counted, and the override never passes the
                // colour on to the graphics.
                links[0] += rgb == 0xFCFCFD ? 1 : 0;
            }
        };
        for (int tick = 1; tick <= 4; tick++) {
            Screen.frame = tick;
            bolt.update();
            // The counter is zeroed after update so only the draw counts; six targets give seven
            // more such calls per frame, so 7, 14, 21 and 28.
            links[0] = 0;
            bolt.draw(counting);
            assertEquals(7 * tick, links[0]);
        }
    }

    @Test
    void noTargetInRangeSendsTheEffectToPendingTasks() {
        // The lone target, 100 across, is dropped, so the first update moves the task to the
        // pending list.
        TaskBase bolt = create(targets(250, 100));
        Screen.frame = 1;
        bolt.update();
        assertEquals(List.of(bolt), TaskBase.pendingTasks);
    }
}
