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
 *
 */
public class DelegateOp extends AbstractBufferedOp {

	private String operationName;
	protected BufferedImageOp operation;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public void setOperationName(String operationName) {
		this.operationName = operationName;
		operation = null;
	}
	
	public String getOperationName() {
		return operationName;
	}

	public void putAttribute(String key, Object value) {
		attributes.put(key, value);
		operation = null;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	protected void createOperation(BufferedImage src) {
		if (operation != null) // Operation already created
			return;
		if (operationName.equals("Tint")) {
			Color c = (Color) attributes.get("Color");
			float o = (Float) attributes.get("Opacity");
			operation = new ColorTintFilter(c, o);
		} else if (operationName.equals("FastBlur")) {
			String radiusStr = (String) attributes.get("Radius");
			int scaledRadius = ParameterPanelFactory.parseScaledOffset(src.getWidth(), radiusStr);
			operation = new FastBlurFilter(scaledRadius);
		} else if (operationName.equals("GaussianBlur")) {
			String radiusStr = (String) attributes.get("Radius");
			int scaledRadius = ParameterPanelFactory.parseScaledOffset(src.getWidth(), radiusStr);
			operation = new GaussianBlurFilter(scaledRadius);
		} else if (operationName.equals("StackBlur")) {
			int radius = (Integer) attributes.get("Radius");
			operation = new StackBlurFilter(radius, 3);
		} else if (operationName.equals("Rotate")) {
			int angle = (Integer) attributes.get("Angle");
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(angle), src.getWidth()/2d, src.getHeight()/2d);
			operation = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		} else if (operationName.equals("Zoom")) {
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
		createOperation(src);
		// Run filter operation
		Graphics2D g2 = dest.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		operation.filter(src, dest);
		g2.dispose();
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		createOperation(src);
		return operation.createCompatibleDestImage(src, destCM);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		createOperation(src);
		return operation.getBounds2D(src);
	}

	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (operation != null)
			return operation.getPoint2D(srcPt, dstPt);
		else
			return srcPt;
	}

	@Override
	public RenderingHints getRenderingHints() {
		if (operation != null)
			return operation.getRenderingHints();
		else
			return null;
	}

}
