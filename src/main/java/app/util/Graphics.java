package app.util;

import java.awt.Color;

/**
 * Draws onto any AWT surface, such as the graphics of a BufferedImage.
 */
public class Graphics {
    private final java.awt.Graphics graphics;

    public Graphics(java.awt.Graphics graphics) {
        this.graphics = graphics;
    }

    public void setColor(int rgb) {
        graphics.setColor(new Color(rgb));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }
}
