/*
 * Drives the engine's effects by hand, without a game loop: GameState gets its size first, then
 * every active effect has update and then draw called once per tick, and the picture is saved only
 * once the spawned bolt has left Effect.activeEffects.
 */
import engine.Canvas;
import engine.Effect;
import engine.GameState;
import engine.LightningEffect;
import engine.Node;
import engine.NodeList;
import engine.SyncGate;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Plays a game's part once: one lightning bolt drawn frame by frame into a PNG, then one
 * SyncGate wait released from another thread.
 */
public class BoltExample {
    public static void main(String[] args) throws Exception {
        GameState.width= 320;
        GameState.height= 200;
        BufferedImage image= new BufferedImage(GameState.width, GameState.height, BufferedImage.TYPE_INT_RGB);
        Canvas canvas= new Canvas(image.getGraphics());

        NodeList targets= new NodeList();
        targets.addElement(new Node(230, 80, -1));
        targets.addElement(new Node(90, 130, -1));
        targets.addElement(new Node(300, 100, -1)); // 140 px across: out of range
        LightningEffect.spawn(targets, new Node(160, 100, -1), true, 0x3060FF);
        // Relies on spawn having appended the bolt last; an empty list makes lastElement throw.
        Effect bolt= Effect.activeEffects.lastElement();
        System.out.println("targets kept: " + targets.size());

        while (Effect.activeEffects.contains(bolt)) {
            // Counted before each pass, so the printed tick equals the number of passes.
            GameState.tick++;
            // Iterating a copy lets update or draw change activeEffects without breaking the loop.
            for (Effect effect : new java.util.ArrayList<>(Effect.activeEffects)) {
                effect.update();
                effect.draw(canvas);
            }
        }
        ImageIO.write(image, "png", new File(args[0]));
        System.out.println("effect left the active list after " + GameState.tick + " frames; image in " + args[0]);

        Thread releaser= new Thread(() -> {
            try { Thread.sleep(200L); } catch (InterruptedException ignored) {}
            SyncGate.releaseSignal();
        });
        releaser.start();
        System.out.println("waitSignal returned " + SyncGate.waitSignal());
    }
}
