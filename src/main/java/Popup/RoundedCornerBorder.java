/*
 * Paints a rounded rectangle with 10-pixel corner arcs, filling it first so the outline is drawn
 * on top. It reports fixed insets of 3 above and below and 6 at the sides, which keep the content
 * inside the curve. Drawing uses a copy of the Graphics that is disposed afterwards, so its
 * antialiasing hint and stroke do not carry over to later painting.
 */
package Popup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * Rounded box around a popup's search row: filled with fill and outlined with line. focused draws
 * the outline two pixels wide; the search rows pass false.
 */
public class RoundedCornerBorder extends AbstractBorder{

    private final boolean focused;
    private final Color fill;
    private final Color line;

    public RoundedCornerBorder(boolean focused, Color fill, Color line){
        this.focused = focused;
        this.fill = fill;
        this.line = line;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The width and height are reduced by one so the outline's right and bottom edges stay
        // within the painted area.
        RoundRectangle2D box = new RoundRectangle2D.Float(x, y, width - 1, height - 1, 10, 10);
        g2.setColor(fill);
        g2.fill(box);
        g2.setColor(line);
        g2.setStroke(new BasicStroke(focused ? 2f : 1f));
        g2.draw(box);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c){
        return new Insets(3, 6, 3, 6);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets){
        insets.set(3, 6, 3, 6);
        return insets;
    }
}
