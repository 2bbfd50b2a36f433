package com.quabelix.decoration.filter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.ReflectionRenderer;

/**
 * Creates a mirror effect under the image (added to the original image)
 * Create a mirror effect of the image at the bottom of the image.
 */
public class MirrorOp extends AbstractBufferedOp {

	/**
	 * length is a fraction of the source height, opacity runs 0..1, and blur is a radius where 0
	 * disables blurring. distance is in pixels, % or ‰.
	 */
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

	/**
	 * This method copies the source image and add an empty area just below for the reflection The destination image is bigger at the
	 * limit set in the distance parameter
	 */
	@Override
	public void transform(BufferedImage src, BufferedImage dst) {
		ReflectionRenderer reflectionRenderer = new ReflectionRenderer(opacity, length, blur > 0);
		if (blur > 0) {
			reflectionRenderer.setBlurRadius(blur);
		}
		BufferedImage reflection = reflectionRenderer.createReflection(src);
		Graphics2D dstG = dst.createGraphics();
		dstG.drawImage(src, 0, 0, null);
		// The gap between image and reflection, clamped to no less than minus half the height.
		int yOffset = ParameterPanelFactory.parseScaledOffset(src.getHeight(), distance);
		dstG.drawImage(reflection, 0, src.getHeight() + yOffset, null);
		dstG.dispose();
	}

	/**
	 * Returns the area of the destination image
	 */
	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		int yOffset = ParameterPanelFactory.parseScaledOffset(src.getHeight(), distance);
		// Must match the drawing in transform. A 200-pixel source with "10%" distance and length
		// 0.5 gives 200 + 20 + 100 = 320.
		int height = src.getHeight() + yOffset + (int) (src.getHeight() * length);
		Dimension dim = new Dimension(src.getWidth(), height);
		return new Rectangle(dim);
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
		// Unlike transform, this uses parsePercentValue, which does not clamp and requires
		// distance to be non-null.
		int y = ParameterPanelFactory.parsePercentValue(src.getHeight(), distance);
		g.drawImage(rimg, 0, src.getHeight() + y, null);
		g.dispose();
	}
}
