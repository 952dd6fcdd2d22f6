/*
 * Drives LightningEffect through the shared Effect lists and the GameState tick. Each bolt is
 * spawned from a fixed origin at (150, 100) with 0xFF0000 as its colour. The tests check which
 * targets survive the spawn, how they are ordered, how often each frame selects the 0xFCFCFD
 * colour, and when the effect leaves the active list. Every test starts with empty active and
 * pending lists, tick 0 and a 300 by 200 screen.
 */
package engine;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LightningEffectTest {
    private final BufferedImage image= new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);

    @BeforeEach
    void freshFrame() {
        Effect.activeEffects.clear();
        Effect.pendingEffects.clear();
        GameState.tick= 0;
        GameState.width= 300;
        GameState.height= 200;
    }

    /**
     * Takes flat x, y pairs, so targets(1, 2, 3, 4) yields nodes at (1, 2) and (3, 4).
     */
    private static NodeList targets(int... xy) {
        NodeList list= new NodeList();
        for (int i= 0; i < xy.length; i+= 2) {
            list.addElement(new Node(xy[i], xy[i + 1], -1));
        }
        return list;
    }

    private static Effect spawn(NodeList targets) {
        // The spawned effect is appended to the active list, so its last element is the bolt just
        // made.
        LightningEffect.spawn(targets, new Node(150, 100, -1), true, 0xFF0000);
        return Effect.activeEffects.lastElement();
    }

    @Test
    void boltDrawsInBothColoursAndLeavesOnItsFifthRebuild() {
        NodeList targets= targets(180, 110, 260, 100, 150, 160);
        Effect bolt= spawn(targets);
        // (260, 100) is 110 across and (150, 160) is 60 down from the origin, so only (180, 110)
        // stays in the list.
        assertEquals(1, targets.size());
        Canvas canvas= new Canvas(image.getGraphics());
        while (Effect.activeEffects.contains(bolt)) {
            GameState.tick++;
            // Iterating a copy lets update remove the bolt from the active list in the middle of
            // the loop.
            for (Effect effect : new ArrayList<>(Effect.activeEffects)) {
                effect.update();
                effect.draw(canvas);
            }
        }
        // The bolt leaves the active list on tick 9, having painted both the 0xFCFCFD colour and
        // the given red.
        assertEquals(9, GameState.tick);
        List<Integer> colours= new ArrayList<>();
        for (int x= 0; x < 300; x++) {
            for (int y= 0; y < 200; y++) {
                colours.add(image.getRGB(x, y) & 0xFFFFFF);
            }
        }
        assertTrue(colours.contains(0xFCFCFD));
        assertTrue(colours.contains(0xFF0000));
    }

    @Test
    void targetsFromHundredAcrossOrFiftyDownAreDropped() {
        // Across, a gap of 99 is kept and 100 dropped on either side; down, 49 is kept and 50
        // dropped. The survivors keep their order.
        NodeList targets= targets(249, 100, 250, 100, 50, 100, 51, 100, 150, 149, 150, 150, 150, 50, 150, 51);
        spawn(targets);
        assertEquals("249,100 51,100 150,149 150,51",
                targets.stream().map(n -> n.x + "," + n.y).collect(Collectors.joining(" ")));
    }

    @Test
    void unanimatedBoltSortsTheTargetsByX() {
        NodeList targets= targets(200, 100, 120, 90, 160, 120);
        // With animation off, the kept targets are reordered by ascending x.
        LightningEffect.spawn(targets, new Node(150, 100, -1), false, 0xFF0000);
        assertEquals("120 160 200", targets.stream().map(n -> "" + n.x).collect(Collectors.joining(" ")));
    }

    @Test
    void eachFrameRevealsSevenMoreLinks() {
        Effect bolt= spawn(targets(60, 100, 240, 100, 60, 140, 240, 140, 60, 60, 240, 60));
        int[] links= new int[1];
        Canvas counting= new Canvas(image.getGraphics()) {
            @Override
            public void setColor(int rgb) {
                // Only calls selecting 0xFCFCFD are counted, and the override never sets a colour
                // on the graphics.
                links[0]+= rgb == 0xFCFCFD ? 1 : 0;
            }
        };
        for (int tick= 1; tick <= 4; tick++) {
            GameState.tick= tick;
            bolt.update();
            // The counter is cleared after update so only the draw is counted; six targets give
            // seven more such calls per tick, so 7, 14, 21 and 28.
            links[0]= 0;
            bolt.draw(counting);
            assertEquals(7 * tick, links[0]);
        }
    }

    @Test
    void noTargetInRangeSendsTheEffectToPending() {
        // The lone target, 100 across, is dropped, so the first update moves the bolt to the
        // pending list.
        Effect bolt= spawn(targets(250, 100));
        GameState.tick= 1;
        bolt.update();
        assertEquals(List.of(bolt), Effect.pendingEffects);
    }
}
