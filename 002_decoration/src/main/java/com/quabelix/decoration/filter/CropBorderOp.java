package com.quabelix.decoration.filter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

public class CropBorderOp extends AbstractBufferedOp {

	private Properties properties = new Properties();

	public CropBorderOp() {
		super();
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
		int top = ParameterPanelFactory.parsePercentValue(img.getHeight(), properties.getProperty("Top"));
		int bottom = ParameterPanelFactory.parsePercentValue(img.getHeight(), properties.getProperty("Bottom"));
		int left = ParameterPanelFactory.parsePercentValue(img.getWidth(), properties.getProperty("Left"));
		int right = ParameterPanelFactory.parsePercentValue(img.getWidth(), properties.getProperty("Right"));
		Rectangle crop = new Rectangle(left, top, img.getWidth() - left - right, img.getHeight() - top - bottom); 
		return crop;
	}
	
	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		Shape crop = computeCropBounds(src);
		return new Rectangle(0, 0, crop.getBounds().width, crop.getBounds().height);
	}
}
