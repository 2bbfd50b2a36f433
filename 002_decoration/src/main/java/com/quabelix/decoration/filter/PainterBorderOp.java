package com.quabelix.decoration.filter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.MattePainter;

/**
 * Make a border for the image using a painter
 */
public class PainterBorderOp extends AbstractBufferedOp {

	private AbstractAreaPainter painter;
	private String painterName;
	private String thickness;
	private Map<String, Object> options = new HashMap<String, Object>();

	/**
	 * Set the painter type to use
	 * @param name the painter name, "Plain" or "Gradient"
	 */
	public void setPainterName(String name) {
		this.painterName = name;
		painter = null;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
		painter = null;
	}

	/**
	 * Set painter specific options
	 * @param option the option name
	 * @param value the option value
	 */
	public final void putOption(String option, Object value) {
		options.put(option, value);
		painter = null;
	}

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dest) {
		Graphics2D g = dest.createGraphics();
		createPainter(src);
		if (src.getWidth() > dest.getWidth() && src.getHeight() > dest.getHeight()) {
			g.drawImage(src, src.getWidth(), src.getHeight(), null);
			painter.paint(g, null, src.getWidth(), src.getHeight());
		} else {
			// Draw the border of the image
			painter.paint(g, null, dest.getWidth(), dest.getHeight());
			g.drawImage(src, (dest.getWidth() - src.getWidth()) / 2, (dest.getHeight() - src.getHeight()) / 2, null);
		}
		g.dispose();
	}

	private void createPainter(BufferedImage src) {
		if (painter != null) {
			return;// painter already created
		}
		if (painterName.equals("Plain")) {
			Color color = (Color) options.get("Color");
			painter = new MattePainter(color);
		} else if (painterName.equals("Gradient")) {
			Color startColor = (Color) options.get("StartColor");
			Color endColor = (Color) options.get("EndColor");
			int thicknessX = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
			int thicknessY = ParameterPanelFactory.parsePercentValue(src.getHeight(), thickness);
			Dimension d = new Dimension(src.getWidth() + (thicknessX << 1), src.getHeight() + (thicknessY << 1));
			// Create the shade of the painter
			String direction = (String) options.get("Direction");
			if (direction == null || direction.equals("C")) {
				direction = "E"; // Default is towards the east
			}
			Point p1 = new Point(0, 0);
			if (direction.endsWith("W")) {
				p1.x = d.width;
			}
			if (direction.startsWith("N")) {
				p1.y = d.height;
			}
			Point p2 = new Point(d.width, d.height);
			if (direction.endsWith("W") || direction.equals("S") || direction.equals("N")) {
				p2.x = 0;
			}
			if (direction.startsWith("N") || direction.equals("E") || direction.equals("W")) {
				p2.y = 0;
			}
			GradientPaint paint = new GradientPaint(p1, startColor, p2, endColor, true);
			painter = new MattePainter(paint);
		}
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		createPainter(src);
		int thicknessX = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
		int thicknessY = ParameterPanelFactory.parsePercentValue(src.getHeight(), thickness);
		Dimension d = new Dimension(src.getWidth() + (thicknessX << 1), src.getHeight() + (thicknessY << 1));
		return new Rectangle(d);
	}
}
