package GUI;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The Class TaskButton.
 */
public class TaskButton extends JLabel {
	
	/** The start. */
	private Color start;
	
	/** The end. */
	private Color end;
	
	/** The border color. */
	private Color borderColor;
	
	/**
	 * Instantiates a new task button.
	 *
	 * @param name the name
	 * @param icon the icon
	 * @param start the start
	 * @param end the end
	 * @param borderColor the border color
	 */
	public TaskButton(String name, ImageIcon icon, Color start, Color end, Color borderColor) {
		this.start = start;
		this.end = end;
		if (icon != null)
		{
			this.setIcon(icon);
		}
		// The line border is set here and the borderColor field stays null, so paint draws no
		// rounded outline for buttons built this way.
		this.setBorder(BorderFactory.createLineBorder(borderColor));
		this.setText(name);
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	/**
	 * Instantiates a new task button.
	 *
	 * @param name the name
	 * @param bgColor the bg color
	 * @param borderColor the border color
	 */
	public TaskButton(String name, Color bgColor, Color borderColor) {
		this.start = bgColor;
		this.end = bgColor;
		this.borderColor = borderColor;
		this.setText(name);		
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	/**
	 * Sets the gradient.
	 *
	 * @param start the start
	 * @param end the end
	 */
	public void setGradient(Color start, Color end) {
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Sets the border color.
	 *
	 * @param borderColor the new border color
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		// Cyclic gradient from the top-left to the bottom-right corner; when start and end are the
		// same color, as in the second constructor, it is a solid fill.
		GradientPaint paint = new GradientPaint(0, 0, start, w, h, end, true);
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		g2d.setPaint(paint);
		g2d.fillRoundRect(0, 0, w, h, 5, 5);
		if (borderColor != null)
		{
			// Width and height are reduced by one so the right and bottom edges of the stroke fall
			// inside the component rather than being clipped.
			RoundRectangle2D round = new RoundRectangle2D.Float(0, 0, w-1,
					 h-1, 5, 5);
			g2d.setColor(borderColor);
			g2d.draw(round);
		}
		// Restores the caller's paint so later drawing on this Graphics does not reuse the
		// gradient.
		g2d.setPaint(oldPaint);	
		// Runs after the fill so the label's text and icon are drawn on top of the background.
		super.paint(g);
	}
}
