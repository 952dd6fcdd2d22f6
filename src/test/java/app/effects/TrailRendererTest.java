/*
 * Drives TrailRenderer effects frame by frame on a 300 by 200 image. It checks how a created
 * effect filters and orders its targets, reveals links over time and leaves the task lists. The
 * tests advance Screen.gameTick by hand and call update then render, so timing depends only on
 * those calls. The helpers build target lists and create a chained red trail from the screen
 * centre (150, 100), then take it back as the last active task.
 */
package app.effects;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrailRendererTest {
    private final BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);

    @BeforeEach
    void freshFrame() {
        // Task lists and the tick are static, so they are cleared for each test. The screen size
        // is set to match the image.
        TaskBase.activeTasks.clear();
        TaskBase.finishedTasks.clear();
        Screen.gameTick = 0;
        Screen.width = 300;
        Screen.height = 200;
    }

    private static NodeList targets(int... xy) {
        NodeList list = new NodeList();
        for (int i = 0; i < xy.length; i += 2) {
            list.addElement(new TrailNode(xy[i], xy[i + 1], -1));
        }
        return list;
    }

    private static TaskBase create(NodeList targets) {
        TrailRenderer.create(targets, new TrailNode(150, 100, -1), true, 0xFF0000);
        return TaskBase.activeTasks.lastElement();
    }

    @Test
    void boltDrawsInBothColoursAndLeavesOnItsFifthRebuild() {
        NodeList targets = targets(180, 110, 260, 100, 150, 160);
        TaskBase bolt = create(targets);
        // From (150, 100), the target at x 260 is 110 across and the one at y 160 is 60 down. Both
        // are dropped, and only (180, 110) remains in the caller's list.
        assertEquals(1, targets.size());
        GameGraphics graphics = new GameGraphics(image.getGraphics());
        while (TaskBase.activeTasks.contains(bolt)) {
            Screen.gameTick++;
            // Iterating over a copy lets update remove a task from activeTasks without disturbing
            // the loop.
            for (TaskBase task : new ArrayList<>(TaskBase.activeTasks)) {
                task.update();
                task.render(graphics);
            }
        }
        // The effect stays active through tick 8 and is gone after tick 9.
        assertEquals(9, Screen.gameTick);
        List<Integer> colours = new ArrayList<>();
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                // Masking with 0xFFFFFF drops the alpha byte, so colours compare as plain RGB
                // values.
                colours.add(image.getRGB(x, y) & 0xFFFFFF);
            }
        }
        assertTrue(colours.contains(0xFCFCFD));
        assertTrue(colours.contains(0xFF0000));
    }

    @Test
    void targetsFromHundredAcrossOrFiftyDownAreDropped() {
        NodeList targets = targets(249, 100, 250, 100, 50, 100, 51, 100, 150, 149, 150, 150, 150, 50, 150, 51);
        create(targets);
        // Targets 99 across or 49 down survive, while those 100 across or 50 down are dropped, on
        // either side of the origin.
        assertEquals("249,100 51,100 150,149 150,51",
                targets.stream().map(n -> n.x + "," + n.y).collect(Collectors.joining(" ")));
    }

    @Test
    void unchainedTrailSortsTheTargetsByX() {
        NodeList targets = targets(200, 100, 120, 90, 160, 120);
        TrailRenderer.create(targets, new TrailNode(150, 100, -1), false, 0xFF0000);
        // Passing false keeps all three in-range targets but reorders them by ascending x.
        assertEquals("120 160 200", targets.stream().map(n -> "" + n.x).collect(Collectors.joining(" ")));
    }

    @Test
    void eachFrameRevealsSevenMoreLinks() {
        TaskBase bolt = create(targets(60, 100, 240, 100, 60, 140, 240, 140, 60, 60, 240, 60));
        int[] links = new int[1];
        GameGraphics counting = new GameGraphics(image.getGraphics()) {
            @Override
            public void setColor(int rgb) {
                // Only near-white colour changes are counted, one per link. The counter is reset
                // before each render, so it holds that frame's total: 7, 14, 21 and 28 over ticks
                // 1 to 4.
                links[0] += rgb == 0xFCFCFD ? 1 : 0;
            }
        };
        for (int tick = 1; tick <= 4; tick++) {
            Screen.gameTick = tick;
            bolt.update();
            links[0] = 0;
            bolt.render(counting);
            assertEquals(7 * tick, links[0]);
        }
    }

    @Test
    void noTargetInRangeSendsTheEffectToFinishedTasks() {
        // The only target is exactly 100 across, so it is dropped, and the first update moves the
        // effect to finishedTasks.
        TaskBase bolt = create(targets(250, 100));
        Screen.gameTick = 1;
        bolt.update();
        assertEquals(List.of(bolt), TaskBase.finishedTasks);
    }
}
