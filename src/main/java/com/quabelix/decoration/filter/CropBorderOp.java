/*
 * Cuts top, bottom, left and right margins off an image. The margins are stored as text
 * properties, and the crop rectangle is computed from them at draw time. getBounds2D reports a
 * destination the size of that rectangle at the origin, and drawing shifts the source so the
 * corner of the rectangle lands at 0,0.
 */
package com.quabelix.decoration.filter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * Applies a border crop to a BufferedImage
 *
 */
public class CropBorderOp extends AbstractBufferedOp {
    
    private Properties attributes = new Properties();
	/**
	 * Refers to the same Properties object as attributes, so setMargin and putAttribute write the
	 * same entries.
	 */
	private Properties properties = attributes;
    
    public CropBorderOp() {
    }

    public void putAttribute(String key, String value) {
        attributes.setProperty(key, value);
    }

	@Override
	public void transform(BufferedImage src, BufferedImage dest) {
		Graphics2D g2d = dest.createGraphics();
		Shape shape = createShape(src);
		AffineTransform transform = AffineTransform.getTranslateInstance(-shape.getBounds().x, -shape.getBounds().y);
		g2d.drawRenderedImage(src, transform);
		g2d.dispose();
	}
	
	private Shape createShape(BufferedImage src) {
	    // Vertical margins scale against the height and horizontal ones against the width; e.g. a
	    // 200x100 image with top 10, bottom 10, left 20 and right 30 pixels gives the rectangle
	    // (20, 10, 150, 80).
	    int top = ParameterPanelFactory.parseScaledOffset(src.getHeight(), attributes.getProperty("Top"));
	    int bottom = ParameterPanelFactory.parseScaledOffset(src.getHeight(), attributes.getProperty("Bottom"));
	    int left = ParameterPanelFactory.parseScaledOffset(src.getWidth(), attributes.getProperty("Left"));
	    int right = ParameterPanelFactory.parseScaledOffset(src.getWidth(), attributes.getProperty("Right"));
	    return new Rectangle(left, top, src.getWidth() - left - right, src.getHeight() - top - bottom);
	}

	@Override
    public Rectangle2D getBounds2D(BufferedImage src) {
		Shape shape = createShape(src);
        return new Rectangle(0, 0, shape.getBounds().width, shape.getBounds().height);
    }

	/**
	 * Set parameter values
	 */
	public final void setMargin(String name, String value) {
		properties.setProperty(name, value);
	}

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dst) {
		Graphics2D g = dst.createGraphics();
		Shape crop = computeCropBounds(src);
		g.drawRenderedImage(src,
				AffineTransform.getTranslateInstance(-crop.getBounds().x, -crop.getBounds().y));
		g.dispose();
	}
	
	private Shape computeCropBounds(BufferedImage img) {
		// Same layout as createShape, but the margins go through parsePercentValue rather than
		// parseScaledOffset.
		int top = ParameterPanelFactory.parsePercentValue(img.getHeight(), properties.getProperty("Top"));
		int bottom = ParameterPanelFactory.parsePercentValue(img.getHeight(), properties.getProperty("Bottom"));
		int left = ParameterPanelFactory.parsePercentValue(img.getWidth(), properties.getProperty("Left"));
		int right = ParameterPanelFactory.parsePercentValue(img.getWidth(), properties.getProperty("Right"));
		return new Rectangle(left, top, img.getWidth() - left - right, img.getHeight() - top - bottom);
	}
}
