package app.rope;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws onto any AWT surface, such as the graphics of a BufferedImage.
 */
public class Canvas {
  private final Graphics graphics;

  public Canvas(Graphics graphics) {
    this.graphics = graphics;
  }

  public void setColor(int rgb) {
    graphics.setColor(new Color(rgb));
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    graphics.drawLine(x1, y1, x2, y2);
  }
}
