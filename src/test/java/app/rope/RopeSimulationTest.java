/*
 * Drives RopeSimulation effects frame by frame on a 300 by 200 image. It checks how a spawned
 * effect drops distant targets, sorts them when unordered, adds links each frame and leaves the
 * task lists. Screen.tick is advanced by hand around each update and render, so timing follows
 * only those calls. The helpers build node lists and spawn an ordered red effect from (150, 100),
 * then return it as the last active task.
 */
package app.rope;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RopeSimulationTest {
    private final BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);

    @BeforeEach
    void freshFrame() {
        // The task lists and tick are static and are cleared for each test. The screen size
        // matches the image.
        Task.activeTasks.clear();
        Task.finishedTasks.clear();
        Screen.tick = 0;
        Screen.width = 300;
        Screen.height = 200;
    }

    private static NodeList targets(int... xy) {
        NodeList list = new NodeList();
        for (int i = 0; i < xy.length; i += 2) {
            list.addElement(new RopeNode(xy[i], xy[i + 1], -1));
        }
        return list;
    }

    private static Task spawn(NodeList targets) {
        RopeSimulation.spawn(targets, new RopeNode(150, 100, -1), true, 0xFF0000);
        return Task.activeTasks.lastElement();
    }

    @Test
    void boltDrawsInBothColoursAndLeavesOnItsFifthRebuild() {
        NodeList targets = targets(180, 110, 260, 100, 150, 160);
        Task bolt = spawn(targets);
        // Relative to (150, 100), x 260 is 110 across and y 160 is 60 down, so only (180, 110)
        // survives in the list.
        assertEquals(1, targets.size());
        Canvas graphics = new Canvas(image.getGraphics());
        while (Task.activeTasks.contains(bolt)) {
            Screen.tick++;
            // Looping over a copy lets update remove the effect from activeTasks safely
            // mid-iteration.
            for (Task task : new ArrayList<>(Task.activeTasks)) {
                task.update();
                task.render(graphics);
            }
        }
        // The effect is still active after tick 8 and has left by tick 9.
        assertEquals(9, Screen.tick);
        List<Integer> colours = new ArrayList<>();
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                // The alpha byte is masked so colours compare as RGB.
                colours.add(image.getRGB(x, y) & 0xFFFFFF);
            }
        }
        assertTrue(colours.contains(0xFCFCFD));
        assertTrue(colours.contains(0xFF0000));
    }

    @Test
    void targetsFromHundredAcrossOrFiftyDownAreDropped() {
        NodeList targets = targets(249, 100, 250, 100, 50, 100, 51, 100, 150, 149, 150, 150, 150, 50, 150, 51);
        spawn(targets);
        // 99 across or 49 down is kept; 100 across or 50 down is dropped, in either direction.
        assertEquals("249,100 51,100 150,149 150,51",
                targets.stream().map(n -> n.x + "," + n.y).collect(Collectors.joining(" ")));
    }

    @Test
    void unorderedRopeSortsTheTargetsByX() {
        NodeList targets = targets(200, 100, 120, 90, 160, 120);
        // Spawning with false keeps the in-range nodes but orders them by ascending x.
        RopeSimulation.spawn(targets, new RopeNode(150, 100, -1), false, 0xFF0000);
        assertEquals("120 160 200", targets.stream().map(n -> "" + n.x).collect(Collectors.joining(" ")));
    }

    @Test
    void eachFrameRevealsSevenMoreLinks() {
        Task bolt = spawn(targets(60, 100, 240, 100, 60, 140, 240, 140, 60, 60, 240, 60));
        int[] links = new int[1];
        Canvas counting = new Canvas(image.getGraphics()) {
            @Override
            public void setColor(int rgb) {
                // Each near-white colour set counts one link. The count restarts before each
                // render, so ticks 1 to 4 must give 7, 14, 21 and 28.
                links[0] += rgb == 0xFCFCFD ? 1 : 0;
            }
        };
        for (int tick = 1; tick <= 4; tick++) {
            Screen.tick = tick;
            bolt.update();
            links[0] = 0;
            bolt.render(counting);
            assertEquals(7 * tick, links[0]);
        }
    }

    @Test
    void noTargetInRangeSendsTheEffectToFinishedTasks() {
        // The lone target is exactly 100 across and is dropped, so the first update moves the
        // effect to finishedTasks.
        Task bolt = spawn(targets(250, 100));
        Screen.tick = 1;
        bolt.update();
        assertEquals(List.of(bolt), Task.finishedTasks);
    }
}
