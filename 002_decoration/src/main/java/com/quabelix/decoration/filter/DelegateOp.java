package com.quabelix.decoration.filter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.RescaleOp;
import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.image.ColorTintFilter;
import org.jdesktop.swingx.image.FastBlurFilter;
import org.jdesktop.swingx.image.GaussianBlurFilter;
import org.jdesktop.swingx.image.StackBlurFilter;

/**
 * This class acts as a wrapper around some Java buffered image operations
 */
public class DelegateOp extends AbstractBufferedOp {

	private BufferedImageOp operation;
	private String operationName;
	private Map<String, Object> parameters = new HashMap<String, Object>();

	/**
	 * Constructor
	 */
	public DelegateOp() {
		super();
	}

	/**
	 * Set the operation name to create
	 * 
	 * @param name
	 *            the operation name
	 */
	public void setOperationName(String name) {
		this.operationName = name;
		operation = null;
	}

	/**
	 * Set parameter values
	 */
	public final void setParameter(String name, Object value) {
		parameters.put(name, value);
		operation = null;
	}

	/**
	 * Create the operation to use
	 * 
	 * @param src
	 *            the source image
	 */
	private void ensureOperation(BufferedImage src) {
		if (operation != null) {
			return;
		}
		if (operationName.equals("Tint")) {
			Color color = (Color) parameters.get("Color");
			float opacity = (Float) parameters.get("Opacity");
			operation = new ColorTintFilter(color, opacity);
		} else if (operationName.equals("FastBlur")) {
			int size = (Integer) parameters.get("Radius");
			operation = new FastBlurFilter(size);
		} else if (operationName.equals("GaussianBlur")) {
			int size = (Integer) parameters.get("Radius");
			operation = new GaussianBlurFilter(size);
		} else if (operationName.equals("StackBlur")) {
			int size = (Integer) parameters.get("Radius");
			operation = new StackBlurFilter(size, 3);
		} else if (operationName.equals("Rotate")) {
			int angle = (Integer) parameters.get("Angle");
			double theta = Math.toRadians(angle);
			AffineTransform at = AffineTransform.getRotateInstance(theta, src.getWidth() / 2, src.getHeight() / 2);
			operation = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		} else if (operationName.equals("Zoom")) {
			AffineTransform at = AffineTransform.getScaleInstance((Double) parameters.get("FactorX"),
					(Double) parameters.get("FactorY"));
			operation = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
		} else if (operationName.equals("Shear")) {
			AffineTransform at = AffineTransform.getShearInstance((Double) parameters.get("ShearX"), (Double) parameters
					.get("ShearY"));
			operation = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
		} else if (operationName.equals("RescaleColor")) {
			float factor = (Float) parameters.get("Brightness");
			Color offset = (Color) parameters.get("Offset");
			// Scales and offsets also cover the alpha channel, which is left unchanged
			float[] scales = new float[] { factor, factor, factor, 1.0f };
			float[] offsets = new float[] { offset.getRed() - 128, offset.getGreen() - 128, offset.getBlue() - 128,
					0.0f };
			operation = new RescaleOp(scales, offsets, null);
		} else if (operationName.equals("Rescale")) {
			float factorRed = (Float) parameters.get("FactorRed");
			float factorBlue = (Float) parameters.get("FactorBlue");
			float factorGreen = (Float) parameters.get("FactorGreen");
			int offsetRed = (Integer) parameters.get("OffsetRed");
			int offsetBlue = (Integer) parameters.get("OffsetBlue");
			int offsetGreen = (Integer) parameters.get("OffsetGreen");
			// Scales and offsets also cover the alpha channel, which is left unchanged
			float[] scales = new float[] { factorRed, factorGreen, factorBlue, 1.0f };
			float[] offsets = new float[] { offsetRed, offsetGreen, offsetBlue, 0.0f };
			operation = new RescaleOp(scales, offsets, null);
		}
	}

	/**
	 * Apply the operation on the image and store the new image
	 * 
	 * @param src
	 *            the original image
	 * @param dst
	 *            the new image
	 */
	@Override
	public final void applyOp(BufferedImage src, BufferedImage dst) {
		ensureOperation(src);
		// Add antialias
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		operation.filter(src, dst);
		g.dispose();
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		ensureOperation(src);
		return operation.createCompatibleDestImage(src, destCM);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		ensureOperation(src);
		return operation.getBounds2D(src);
	}

	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (operation != null) {
			return operation.getPoint2D(srcPt, dstPt);
		} else {
			return srcPt;
		}
	}

	public RenderingHints getRenderingHints() {
		if (operation != null) {
			return operation.getRenderingHints();
		} else {
			return null;
		}
	}
}
