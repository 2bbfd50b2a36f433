/*
 * Wraps Java2D and SwingX image operations behind AbstractBufferedOp, building the concrete
 * BufferedImageOp lazily from an operation name and a map of keyed values. There are two builders.
 * createOperation serves transform, createCompatibleDestImage and getBounds2D. ensureOperation
 * serves applyOp. They read the same keys but expect different value types for some: FastBlur and
 * GaussianBlur Radius is a String in one and an Integer in the other, and RescaleColor offsets are
 * three Integers in one and a Color in the other. The built op is cached together with the source
 * size it was made for, and each setter discards it so the next call rebuilds.
 */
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
 * Generic implementation that delegates to existing image operators
 * This class acts as a wrapper around some Java buffered image operations
 *
 */
public class DelegateOp extends AbstractBufferedOp {

	/**
	 * Selects which builder branch runs; it is compared with equals, so the name must match
	 * exactly, including case.
	 */
	private String operationName;
	/**
	 * Cached delegate; null means it must be built before use.
	 */
	protected BufferedImageOp operation;
	/**
	 * Values read by the builders; a missing key read into a primitive local fails on unboxing
	 * with a NullPointerException.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * The same map object as attributes, so putAttribute and setParameter write into one store.
	 */
	private Map<String, Object> parameters = attributes;
	/** Size of the image the operation was created for (rotation centre and scaled radius depend on it) */
	private int operationWidth, operationHeight;

	/**
	 * Set the operation name to create
	 * 
	 * @param name
	 *            the operation name
	 */
	public void setOperationName(String operationName) {
		this.operationName = operationName;
		// Dropping the cached op forces the next builder call to create the newly named kind.
		operation = null;
	}
	
	public String getOperationName() {
		return operationName;
	}

	public void putAttribute(String key, Object value) {
		attributes.put(key, value);
		// Any value change invalidates the op, because each delegate takes its values when it is
		// constructed.
		operation = null;
	}

	/**
	 * Returns the live map, so edits made through it do not reset the cached op.
	 */
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	protected void createOperation(BufferedImage src) {
		// Reuse only when the size matches, because the Rotate centre and the scaled FastBlur and
		// GaussianBlur radius depend on the source size; an op built for 200x100 is rebuilt for a
		// 400x100 source.
		if (operation != null && src.getWidth() == operationWidth && src.getHeight() == operationHeight) // Operation already created
			return;
		// The size is recorded before building so the next call can compare against it.
		operationWidth = src.getWidth();
		operationHeight = src.getHeight();
		if (operationName.equals("Tint")) {
			Color c = (Color) attributes.get("Color");
			float o = (Float) attributes.get("Opacity");
			operation = new ColorTintFilter(c, o);
		} else if (operationName.equals("FastBlur")) {
			// Radius arrives as a String and is turned into pixels relative to the source width by
			// ParameterPanelFactory.parseScaledOffset.
			String radiusStr = (String) attributes.get("Radius");
			int scaledRadius = ParameterPanelFactory.parseScaledOffset(src.getWidth(), radiusStr);
			operation = new FastBlurFilter(scaledRadius);
		} else if (operationName.equals("GaussianBlur")) {
			String radiusStr = (String) attributes.get("Radius");
			int scaledRadius = ParameterPanelFactory.parseScaledOffset(src.getWidth(), radiusStr);
			operation = new GaussianBlurFilter(scaledRadius);
		} else if (operationName.equals("StackBlur")) {
			// StackBlur takes the Integer radius unscaled, with 3 iterations.
			int radius = (Integer) attributes.get("Radius");
			operation = new StackBlurFilter(radius, 3);
		} else if (operationName.equals("Rotate")) {
			int angle = (Integer) attributes.get("Angle");
			// Rotates about the image centre, for example (100, 50) for a 200x100 source;
			// nearest-neighbour sampling avoids blending pixel colours.
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(angle), src.getWidth()/2d, src.getHeight()/2d);
			operation = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		} else if (operationName.equals("Zoom")) {
			// Zoom and Shear do not depend on the source size and interpolate bilinearly.
			double factorX = (Double) attributes.get("FactorX");
			double factorY = (Double) attributes.get("FactorY");
			AffineTransform at = AffineTransform.getScaleInstance(factorX, factorY);
			operation = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
		} else if (operationName.equals("Shear")) {
			double oShearX = (Double) attributes.get("ShearX");
			double oShearY = (Double) attributes.get("ShearY");
			AffineTransform at = AffineTransform.getShearInstance(oShearX, oShearY);
			operation = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
		} else if (operationName.equals("RescaleColor")) {
			float br = (Float) attributes.get("Brightness");
			// Brightness scales red, green and blue alike, while alpha keeps scale 1 and offset 0
			// so transparency is unchanged.
			float[] scaleFactor = new float[] {br, br, br, 1.0f};
			int offsetR = (Integer) attributes.get("OffsetRed");
			int offsetG = (Integer) attributes.get("OffsetGreen");
			int offsetB = (Integer) attributes.get("OffsetBlue");
			float[] offset = new float[] {offsetR, offsetG, offsetB, 0};
			operation = new RescaleOp(scaleFactor, offset, null);
		} else if (operationName.equals("Rescale")) {
			float fr = (Float) attributes.get("FactorRed");
			float fg = (Float) attributes.get("FactorGreen");
			float fb = (Float) attributes.get("FactorBlue");
			int offsetR = (Integer) attributes.get("OffsetRed");
			int offsetG = (Integer) attributes.get("OffsetGreen");
			int offsetB = (Integer) attributes.get("OffsetBlue");
			float[] scaleFactor = new float[] {fr, fg, fb, 1.0f};
			int[] offset = new int[] {offsetR, offsetG, offsetB, 0};
			operation = new RescaleColorOp(scaleFactor, offset);
		}
	}

	@Override
	public void transform(BufferedImage src, BufferedImage dest) {
		// Builds or reuses the op for this source size before filtering.
		createOperation(src);
		// Run filter operation
		Graphics2D g2 = dest.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		operation.filter(src, dest);
		g2.dispose();
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		// The delegate must exist first because the compatible image comes from it.
		createOperation(src);
		return operation.createCompatibleDestImage(src, destCM);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		// Bounds come from the delegate, so Rotate, Zoom and Shear can report a size or origin
		// different from the source.
		createOperation(src);
		return operation.getBounds2D(src);
	}

	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		// Before any build there is nothing to map through, so the source point is returned
		// unchanged.
		if (operation != null)
			return operation.getPoint2D(srcPt, dstPt);
		else
			return srcPt;
	}

	@Override
	public RenderingHints getRenderingHints() {
		// Null until an op has been built.
		if (operation != null)
			return operation.getRenderingHints();
		else
			return null;
	}


	/**
	 * Constructor
	 */
	public DelegateOp() {
		super();
	}

	/**
	 * Set parameter values
	 */
	public final void setParameter(String name, Object value) {
		// Writes the map shared with putAttribute and invalidates the cached op.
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
		// Uses the same size-keyed cache test as createOperation.
		if (operation != null && src.getWidth() == operationWidth && src.getHeight() == operationHeight) {
			return;
		}
		operationWidth = src.getWidth();
		operationHeight = src.getHeight();
		if (operationName.equals("Tint")) {
			Color color = (Color) parameters.get("Color");
			float opacity = (Float) parameters.get("Opacity");
			operation = new ColorTintFilter(color, opacity);
		} else if (operationName.equals("FastBlur")) {
			// In this builder, Radius must be an Integer and is used as a pixel size directly,
			// without scaling to the image width.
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
			AffineTransform at = AffineTransform.getRotateInstance(theta, src.getWidth() / 2d, src.getHeight() / 2d);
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
			// Offset is a Color whose channels are centred on 128: a red of 200 adds 72, a red of
			// 100 subtracts 28, and 128 leaves the channel unchanged.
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
			// The arrays are ordered red, green, blue even though the locals are read in red,
			// blue, green order.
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
		// This path uses ensureOperation, so the stored values must have this builder's types.
		ensureOperation(src);
		// Add antialias
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		operation.filter(src, dst);
		g.dispose();
	}
}
