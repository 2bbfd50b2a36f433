package com.quabelix.decoration.filter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.ReflectionRenderer;

/**
 * Create a mirror effect of the image at the bottom of the image.
 */
public class MirrorOp extends AbstractBufferedOp {

	private float length;
	private float opacity;
	private int blur;
	private String distance;

	public void setBlur(int blur) {
		this.blur = blur;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dest) {
		ReflectionRenderer renderer = new ReflectionRenderer(opacity, length, blur > 0);
		if (blur > 0) {
			renderer.setBlurRadius(blur);
		}
		BufferedImage rimg = renderer.createReflection(src);
		Graphics2D g = dest.createGraphics();
		g.drawImage(src, 0, 0, null);
		int y = ParameterPanelFactory.parsePercentValue(src.getHeight(), distance);
		g.drawImage(rimg, 0, src.getHeight() + y, null);
		g.dispose();
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		int y = ParameterPanelFactory.parsePercentValue(src.getHeight(), distance);
		y = src.getHeight() + y + (int) (src.getHeight() * length);
		Dimension d = new Dimension(src.getWidth(), y);
		return new Rectangle(d);
	}
}
