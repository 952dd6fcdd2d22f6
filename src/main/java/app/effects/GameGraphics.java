package app.effects;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws onto any AWT surface, such as the graphics of a BufferedImage.
 */
public class GameGraphics {
    private final Graphics graphics;

    public GameGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setColor(int rgb) {
        this.graphics.setColor(new Color(rgb));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }
}
