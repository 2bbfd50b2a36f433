/*
 * Draws a colored outline around the opaque parts of the source. getBounds2D grows the canvas by
 * the thickness on every side plus the offset. transform fills each destination pixel with the
 * paint color, with an alpha taken from the nearby source alpha, then draws the source on top,
 * shifted by the thickness. Both methods recompute the pixel thickness fields, which
 * maxAlphaInEdge reads, so they must be set before that helper runs.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;

/**
 * A filter that adds a colored border around the shape of objects on the layer.
 * 
 */
public class EdgeBorderOp extends AbstractBufferedOp {

	private String thickness;
	/**
	 * Thickness converted to pixels per axis; it is shared with maxAlphaInEdge.
	 */
	private int pixelThicknessWidth;
	private int pixelThicknessHeight;
	private String color;
	private String offset;
	private boolean borderOnly;

	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setBorderOnly(boolean borderOnly) {
		this.borderOnly = borderOnly;
	}

	@Override
	public void transform(BufferedImage src, BufferedImage destination) {
		int width = destination.getWidth();
		int height = destination.getHeight();
		// Width and height are scaled separately from the same string, so a non-square source can
		// get different horizontal and vertical thickness.
		pixelThicknessWidth = ParameterPanelFactory.parseScaledOffset(src.getWidth(), thickness);
		pixelThicknessHeight = ParameterPanelFactory.parseScaledOffset(src.getHeight(), thickness);
		int offsetInPixels = ParameterPanelFactory.parseScaledOffset(src.getWidth(), offset);
		Graphics2D g2 = destination.createGraphics();
		Paint paint = ColorUtils.stringToPaint(new Dimension(width, height), color);
		Rectangle boundsRect = new Rectangle(0, 0, width, height);
		PaintContext paintContext = paint.createContext(ColorModel.getRGBdefault(), 
				boundsRect, boundsRect, g2.getTransform(), g2.getRenderingHints());
		Raster raster = paintContext.getRaster(0, 0, width, height);
		// Each loop step fills pixel (x+offset, y+offset), so the last offset rows and columns map
		// back to the edge of the destination.
		for (int y=0; y<height-offsetInPixels; y++) {
			for (int x=0; x<width-offsetInPixels; x++) {
				int xs = x + offsetInPixels;
				int ys = y + offsetInPixels;
				int alpha = raster.getNumBands()>3 ? raster.getSample(xs, ys, 3) : 255;
				// The destination pixel maps to source point (x minus thickness, y minus
				// thickness), because the source is later drawn at (thickness, thickness).
				int neighborAlpha = maxAlphaInEdge(src, x-pixelThicknessWidth, y-pixelThicknessHeight, alpha);
				destination.setRGB(xs, ys, new Color(raster.getSample(xs, ys, 0), 
						raster.getSample(xs, ys, 1),
						raster.getSample(xs, ys, 2),
						neighborAlpha).getRGB());
			}
		}
		if (borderOnly) {
			// DstOut erases the outline wherever the source is opaque, leaving only the ring
			// outside the shape.
			g2.setComposite(AlphaComposite.DstOut);
		}
		g2.drawImage(src, pixelThicknessWidth, pixelThicknessHeight, null);
		g2.dispose();
	}

	private int maxAlphaInEdge(BufferedImage imageSrc, int x, int y, int alphaDest) {
		Color pixel = getPixelColor(imageSrc, x, y);
		int alphaSrc = pixel.getAlpha();
		// Inside a fully opaque source pixel the result is 255 whatever the paint alpha is.
		if (alphaSrc == 255) // Edge is full
			return 255; 
		// The search window is clipped to the source bounds.
		int x1 = Math.max(x-pixelThicknessWidth, 0);
		int x2 = Math.min(x+pixelThicknessWidth, imageSrc.getWidth()-1);
		int y1 = Math.max(y-pixelThicknessHeight, 0);
		int y2 = Math.min(y+pixelThicknessHeight, imageSrc.getHeight()-1);
		int maxAlphaInEdge = 0;
		for (int ys=y1; ys<=y2; ys++) {
			for (int xs=x1; xs<=x2; xs++) {
				Color color = new Color(imageSrc.getRGB(xs, ys), true);
				maxAlphaInEdge = maxAlphaInEdge < color.getAlpha() ? color.getAlpha() : maxAlphaInEdge;
				// A fully opaque neighbour gives the paint's own alpha, so the outline is solid
				// there.
				if (maxAlphaInEdge == 255) // Full alpha
					return alphaDest;
			}
		}
		// Otherwise the strongest neighbour alpha is scaled by the paint alpha in integer percent;
		// with max 200 and paint alpha 128, 128*100/255 is 50, and 200 minus 200*50/100 gives 100.
		return maxAlphaInEdge - (maxAlphaInEdge * (100-alphaDest*100/255)/100);
	}

	private Color getPixelColor(BufferedImage imageSrc, int x, int y) {
		if (x<0 || y<0 || x>=imageSrc.getWidth() || y>=imageSrc.getHeight())
			return new Color(255, 255, 255, 0); // Transparent white outside of image
		return new Color(imageSrc.getRGB(x, y), true);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		pixelThicknessWidth = ParameterPanelFactory.parseScaledOffset(src.getWidth(), thickness);
		pixelThicknessHeight = ParameterPanelFactory.parseScaledOffset(src.getHeight(), thickness);
		int offsetInPixels = ParameterPanelFactory.parseScaledOffset(src.getWidth(), offset);
		// For example, 100x50 with 5 pixels of thickness and a 3 pixel offset gives 113x63.
		Dimension d = new Dimension(src.getWidth() + (pixelThicknessWidth<<1) + offsetInPixels, 
				src.getHeight() + (pixelThicknessHeight<<1) + offsetInPixels);
		return new Rectangle(d);
	}

}
