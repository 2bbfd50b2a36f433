/*
 * Paints the source into the destination and strokes a border rectangle over it, rounded when
 * either arc is positive. The four settings are kept as strings and converted against the image
 * size on each draw: arc width and thickness against the width, arc height against the height.
 * transform and createShape compute the same pixel values, so the stroke style and the shape agree
 * on whether corners are rounded. applyOp is a second drawing path that always strokes a round
 * rectangle with antialiasing.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * Draw a rounded rectangle (or unrounded if arc is 0)
 * BufferedImage operator that draws a rounded rectangle border on the image.
 */
public class RoundRectangleOp extends AbstractBufferedOp {
	
	/**
	 * All four fields are null until set. ParameterPanelFactory parses them at draw time.
	 */
	private String thickness, color, arcWidth, arcHeight;
	
	public void setArcHeight(String arcHeight) {
		this.arcHeight = arcHeight;
	}

	public void setArcWidth(String arcWidth) {
		this.arcWidth = arcWidth;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	@Override
	public void transform(BufferedImage src, BufferedImage dst) {
		Graphics2D g = dst.createGraphics();
		g.drawImage(src, 0, 0, null);
		// The previous paint and stroke are kept so they can be put back before the graphics is
		// disposed.
		Paint paint = g.getPaint();
		Stroke stroke = g.getStroke();
		// Set the color
		Dimension size = new Dimension(dst.getWidth(), dst.getHeight());
		// The paint is sized to the whole destination, so a gradient or pattern spans the full
		// image.
		Paint drawPaint = ColorUtils.stringToPaint(size, color);
		g.setPaint(drawPaint);
		int arcWidthPixels = ParameterPanelFactory.parseScaledOffset(src.getWidth(), arcWidth);
		int arcHeightPixels = ParameterPanelFactory.parseScaledOffset(src.getHeight(), arcHeight);
		int thicknessPixels = ParameterPanelFactory.parseScaledOffset(src.getWidth(), thickness);
		// With no arc, square caps and miter joins keep corners sharp and no antialiasing is set.
		// Otherwise round joins and antialiasing smooth the curves.
		if (arcWidthPixels <= 0 && arcHeightPixels <= 0) {
			g.setStroke(new BasicStroke(thicknessPixels, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Draw round edges
			g.setStroke(new BasicStroke(thicknessPixels, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		}
		g.draw(createShape(src));
		g.setPaint(paint);
		g.setStroke(stroke);
		g.dispose();
	}
	
	private Shape createShape(BufferedImage image) {
		RectangularShape shape;
		int arcWidthPixels = ParameterPanelFactory.parseScaledOffset(image.getWidth(), arcWidth);
		int arcHeightPixels = ParameterPanelFactory.parseScaledOffset(image.getHeight(), arcHeight);
		// Half the stroke lies outside the outline, so the shape is pulled in by half the
		// thickness. Example: a 10-pixel stroke on a 200x100 image gives origin (4, 4) and size
		// 191x91. A 1-pixel stroke halves to 0, which becomes 1 with a zero size correction,
		// giving origin (0, 0) and size 199x99.
		int thicknessPixels = ParameterPanelFactory.parseScaledOffset(image.getWidth(), thickness);
		// Inset the shape by half the stroke thickness
		int pixelArch = thicknessPixels / 2;
		int pixelArch1 = 1;
		if (pixelArch == 0) {
			pixelArch = 1;
			pixelArch1 = 0;
		}
		if (arcWidthPixels <= 0 && arcHeightPixels <= 0) {
			shape = new Rectangle2D.Double(pixelArch - 1, pixelArch - 1, image.getWidth() - thicknessPixels + pixelArch1, image.getHeight() - thicknessPixels + pixelArch1);
		} else {
			shape = new RoundRectangle2D.Double(pixelArch - 1, pixelArch - 1, image.getWidth() - thicknessPixels + pixelArch1, image.getHeight() - thicknessPixels + pixelArch1, arcWidthPixels, arcHeightPixels);
		}
		return shape;
	}


    public void setArcHeight(float arcHeight) {
		// The fraction becomes a percentage string; for example, 0.25 becomes "25%".
		setArcHeight(Math.round(arcHeight * 100) + "%");
	}

	public void setArcWidth(float arcWidth) {
		setArcWidth(Math.round(arcWidth * 100) + "%");
	}

	public void setColor(Paint color) {
        // The argument must be a Color, since it is cast before conversion.
        this.color = ColorUtils.colorToString((Color) color);
    }

    @Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
        Graphics2D graphics = dst.createGraphics();
        graphics.drawImage(src, 0, 0, null);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Paint oldPaint = graphics.getPaint();
        Stroke oldStroke = graphics.getStroke();
        graphics.setPaint(ColorUtils.stringToPaint(new Dimension(dst.getWidth(), dst.getHeight()), color));
        // Thickness here goes through parsePercentValue, while the arcs still use
        // parseScaledOffset.
        int t = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
        graphics.setStroke(new BasicStroke(t));
        int arcW = ParameterPanelFactory.parseScaledOffset(src.getWidth(), arcWidth);
        int arcH = ParameterPanelFactory.parseScaledOffset(src.getHeight(), arcHeight);
        int half = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness) / 2;
        int num = 1;
        // Uses the same inset as createShape: a half of 0 becomes 1, and the size correction drops
        // to 0.
        if (half == 0) {
            half = 1;
            num = 0;
        }
		// A RoundRectangle2D with both arcs 0 has square corners, so this path needs no separate
		// rectangle case.
		graphics.draw(new RoundRectangle2D.Double(half - 1, half - 1,
                src.getWidth() - t + num, src.getHeight() - t + num, arcW, arcH));
        graphics.setPaint(oldPaint);
        graphics.setStroke(oldStroke);
        graphics.dispose();
    }
}
