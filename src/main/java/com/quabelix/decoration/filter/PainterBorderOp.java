package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.MattePainter;

/**
 * Add a border around the image using the painter from swingx
 * Make a border for the image using a painter
 */
public class PainterBorderOp extends AbstractBufferedOp {

	/**
	 * Options read by createPainter. Every setter clears the cached painter so the next paint
	 * rebuilds it.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();
	private String painterName;
	private String thickness;
	private AbstractAreaPainter painter;
	/**
	 * Holds the last computed destination size, not the source size.
	 */
	private Dimension previousSrcSize;

	/**
	 * Set the painter type to use
	 * @param name the painter name, "Plain" or "Gradient"
	 */
	public void setPainterName(String name) {
		this.painterName = name;
		this.painter = null;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
		this.painter = null;
	}

	public void putAttribute(String name, Object value) {
		attributes.put(name, value);
		this.painter = null;
	}

	/**
	 * Paints the border with the painter and draws the source image centered on it
	 */
	@Override
	public void transform(BufferedImage src, BufferedImage dst) {
		Graphics2D dstG = dst.createGraphics();
		createPainter(src);
		if (src.getWidth() > dst.getWidth() && src.getHeight() > dst.getHeight()) {
			// The input image is bigger in both dimensions
			dstG.drawImage(src, src.getWidth(), src.getHeight(), null);
			painter.paint(dstG, null, src.getWidth(), src.getHeight());
		} else {
			painter.paint(dstG, null, dst.getWidth(), dst.getHeight());
			// Centres the source on the border: a 100-pixel source in a 120-pixel destination is
			// drawn at 10.
			dstG.drawImage(src, (dst.getWidth() - src.getWidth()) / 2, (dst.getHeight() - src.getHeight()) / 2, null);
		}
		dstG.dispose();
	}

	private void createPainter(BufferedImage src) {
		if (painter != null) {
			return;
		}
		// painterName must be set before the first paint. Names other than "Plain" and "Gradient"
		// leave painter null.
		if (painterName.equals("Plain")) {
			String colorValue = (String) attributes.get("Color");
			Dimension size = new Dimension(src.getWidth(), src.getHeight());
			// "Plain" reads its "Color" attribute as a string and sizes the paint to the source
			// image.
			Paint paint = ColorUtils.stringToPaint(size, colorValue);
			painter = new MattePainter(paint);
		} else if (painterName.equals("Gradient")) {
			// "Gradient" expects Color objects and sizes the gradient to the destination.
			Color startColor = (Color) attributes.get("StartColor");
			Color endColor = (Color) attributes.get("EndColor");
			Dimension size = getBounds2D(src).getBounds().getSize();
			String direction = (String) attributes.get("Direction");
			// "C" (centre) has no gradient direction, so it is mapped to east.
			if (direction == null || direction.equals("C")) {
				// Horizontal by default
				direction = "E";
			}
			Point start = ColorUtils.getStartPoint(size, direction);
			Point end = ColorUtils.getEndPoint(size, direction);
			// Cyclic, so the colors repeat beyond the end points.
			GradientPaint gradient = new GradientPaint(start, startColor, end, endColor, true);
			painter = new MattePainter(gradient);
		}
	}

	/**
	 * Returns the area of the destination image
	 */
	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		int xOffset = ParameterPanelFactory.parseScaledOffset(src.getWidth(), thickness);
		int yOffset = ParameterPanelFactory.parseScaledOffset(src.getHeight(), thickness);
		// The thickness is added on each side. "10%" on 300x200 gives 30 and 20, so the result is
		// 360x240.
		Dimension dim = new Dimension(src.getWidth() + (xOffset << 1), src.getHeight() + (yOffset << 1));
		// A gradient depends on the destination size, so a new size drops the cached painter.
		if (painterName.equals("Gradient") && previousSrcSize != null
				&& (dim.getWidth() != previousSrcSize.getWidth() || dim.getHeight() != previousSrcSize.getHeight())) {
			// Regenerate a new Paint if the image is not of the same size
			painter = null;
		}
		previousSrcSize = dim;
		return new Rectangle(dim);
	}

	/**
	 * Set painter specific options
	 * @param option the option name
	 * @param value the option value
	 */
	public final void putOption(String option, Object value) {
		// Same effect as putAttribute.
		attributes.put(option, value);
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
}
