/*
 * Paints the source over a shadow built from its own alpha shape. The shadow is either a drop
 * shadow offset in a chosen direction or, with innerShadow set, a shadow falling inward from the
 * image edges. The distance string is converted to a pixel offset against the image width; that
 * offset both moves the image away from the shadow and sets the blur radius. Shadows are built on
 * canvases padded by twice the offset on each side and blurred with two one-dimensional Gaussian
 * passes, horizontal then vertical. For drop shadows, getBounds2D grows the output by three
 * offsets so the displaced image fits.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.GraphicsUtils;
import com.quabelix.util.StringUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Create a drop shadow under or inside
 * BufferedImage operator that draw a directed shadow.
 * Configuration:
 * Distance, Transparency (opacity), Color, Direction, Soft edges and Inner shadow
 */
public class ShadowOp extends AbstractBufferedOp {
	
	private String size;
	/**
	 * Read as a direction code. A trailing "W" or leading "N" shifts the image, and "N", "S", "C",
	 * "W" or "E" alone sets a middle offset. It must not be null when drawing a drop shadow.
	 */
	private String orientation;
	/**
	 * Defaults to 0, which leaves a drop shadow fully transparent until set. AlphaComposite
	 * accepts only values from 0 to 1.
	 */
	private float opacity;
	private String color;
	private boolean noBlur;
	private boolean innerShadow;
	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setNoBlur(boolean noBlur) {
		this.noBlur = noBlur;
	}

	public void setInnerShadow(boolean innerShadow) {
		this.innerShadow = innerShadow;
	}

	@Override
	public void transform(BufferedImage src, BufferedImage dst) {
		if (innerShadow) {
			paintInnerShadowTest(src, dst);
		} else {
			Graphics2D g = dst.createGraphics();
			int offset = ParameterPanelFactory.parseScaledOffset(src.getWidth(), size);
			Composite comp = g.getComposite();
			// Draw shadow
			BufferedImage shadow = createDropShadow(src, offset);
			// Only the shadow uses this alpha. The previous composite is restored before the image
			// is drawn.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
			// Calculate offset
			int x = 0, y = 0;
			// Shifts the image away from the shadow. Example with offset 10: "NW" gives x = 20 and
			// y = 20, "C" gives 15 and 15, and "SE" leaves both at 0, so the shadow shows below
			// and to the right.
			if (orientation.endsWith("W")) {
				x = offset << 1;
			}
			if (StringUtils.equalsAny(orientation, "N", "C", "S")) {
				x = offset + offset/2;
			}
			if (orientation.startsWith("N")) {
				y = offset << 1;
			}
			if (StringUtils.equalsAny(orientation, "W", "C", "E")) {
				y = offset + offset/2;
			}
			// The shadow is cut from (offset, offset) to its far corner and stretched back to the
			// full canvas size at the origin. Anything beyond dst is clipped.
			g.drawImage(shadow.getSubimage(offset, offset, shadow.getWidth() - offset, shadow.getHeight() - offset), 0, 0, shadow.getWidth(), shadow.getHeight(), null);
			g.setComposite(comp);
			// Draw image
			g.drawImage(src, x, y, null);
			g.dispose();
		}
	}
	
	private void paintInnerShadowTest(BufferedImage src, BufferedImage dst) {
		final int offset = ParameterPanelFactory.parseScaledOffset(src.getWidth(), size);
		// Padding of twice the offset on each side leaves room for the blur, which leaves pixels
		// within the radius of an edge unconvolved.
		BufferedImage inner = GraphicsUtils.createImage(src.getWidth() + (offset << 2), src.getHeight() + (offset << 2));
		Graphics2D g = inner.createGraphics();
		// Drawing at twice the offset aligns the image inside the padding. The SrcOut fill below
		// keeps paint wherever the image is transparent, including holes inside it.
		g.drawImage(src, offset << 1, offset << 1, null);

		// Keep only the area outside the image
		g.setComposite(AlphaComposite.SrcOut);
		Dimension size = new Dimension(inner.getWidth(), inner.getHeight());
		Paint drawPaint = ColorUtils.stringToPaint(size, color);
		g.setPaint(drawPaint);
		//fill whole area with shadow paint
		g.fillRect(0, 0, inner.getWidth(), inner.getHeight());
		g.dispose();

		// getGaussianBlurFilter rejects a radius of 0, so a zero offset skips blurring just as
		// NoBlur does.
		if (!noBlur && offset > 0) {
			BufferedImage filtered = ShadowOp.getGaussianBlurFilter(offset, true).filter(inner, null);
			inner = ShadowOp.getGaussianBlurFilter(offset, false).filter(filtered, null);
		}

		g = dst.createGraphics();
		g.drawImage(src, 0, 0, null);
		// SrcAtop draws the frame only where dst already holds the image, so the blurred inner
		// edge of the frame appears as a shadow inside it.
		g.setComposite(AlphaComposite.SrcAtop);
		// The crop starts past the padding so it lines up with the image. dst must be no larger
		// than src plus twice the offset in each direction.
		g.drawImage(inner.getSubimage(offset << 1, offset << 1, dst.getWidth(), dst.getHeight()), 0, 0, null);
		g.dispose();
	}
	
	private void paintInnerShadow(BufferedImage src, BufferedImage dst) {
		Graphics2D g = dst.createGraphics();
		final int offset = ParameterPanelFactory.parseScaledOffset(src.getWidth(), size);

		Dimension size = new Dimension(src.getWidth() + offset, src.getHeight() + offset);
		Paint drawPaint = ColorUtils.stringToPaint(size, color);
		g.setPaint(drawPaint);
		g.fillRect(0, 0, dst.getWidth(), dst.getHeight());
		g.setComposite(AlphaComposite.DstIn);
		g.drawImage(src, 0, 0, null);

		BufferedImage shadow = createInnerShadow(src, offset);
		g.setComposite(AlphaComposite.SrcAtop);

		g.drawImage(shadow, 0, 0, null);
		g.dispose();

	}

	private BufferedImage createInnerShadow(Image source, int offset) {
		int shadowSize = offset << 1;

		BufferedImage srcImg = new BufferedImage(source.getWidth(null) + shadowSize, source.getHeight(null) + shadowSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D srcG = srcImg.createGraphics();
		srcG.setColor(new Color(0, 0, 0, 140));
		srcG.fillRect(0, 0, srcImg.getWidth(), srcImg.getHeight());
		srcG.setComposite(AlphaComposite.DstOut);
		srcG.drawImage(source, shadowSize, shadowSize, null);
		srcG.dispose();

		// Create the shadow picture

		if (!noBlur && offset > 0) {

			BufferedImage filtered = ShadowOp.getGaussianBlurFilter(offset, true).filter(srcImg, null);
			BufferedImage shadow = ShadowOp.getGaussianBlurFilter(offset, false).filter(filtered, null);
			return shadow.getSubimage(offset, offset, shadow.getWidth() - shadowSize, shadow.getHeight() - shadowSize);
		}

		return srcImg.getSubimage(offset, offset, srcImg.getWidth() - shadowSize, srcImg.getHeight() - shadowSize);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage img) {
		if (innerShadow) {
			return super.getBounds2D(img);
		}
		int offset = ParameterPanelFactory.parseScaledOffset(img.getWidth(), size);
		// Example: a 300x200 image with offset 10 gives 330x230.
		Dimension d = new Dimension(img.getWidth() + offset * 3, img.getHeight() + offset * 3);
		return new Rectangle(d);
	}

	public BufferedImage createDropShadow(BufferedImage image, int offset) {
		BufferedImage shadow = GraphicsUtils.createImage(image.getWidth() + (offset << 2), image.getHeight() + (offset << 2));
		Graphics2D g = shadow.createGraphics();
		
		// Twice the offset of padding keeps the blur clear of the canvas edge. The SrcIn fill
		// below keeps each drawn pixel's alpha and replaces its colour, giving a silhouette.
		g.drawImage(image, offset << 1, offset << 1, null);
		
		// Paint the shape of the image with the shadow color
		g.setComposite(AlphaComposite.SrcIn);
		// The paint is sized to the image plus one offset, not to the larger canvas.
		Dimension size = new Dimension(image.getWidth() + offset, image.getHeight() + offset);
		Paint drawPaint = ColorUtils.stringToPaint(size, color);
		g.setPaint(drawPaint);
		g.fillRect(0,0, shadow.getWidth(), shadow.getHeight()); 

		g.dispose();

		if (!noBlur && offset > 0) {
			BufferedImage filtered = ShadowOp.getGaussianBlurFilter(offset, true).filter(shadow, null);
			shadow = ShadowOp.getGaussianBlurFilter(offset, false).filter(filtered, null);
		}
		return shadow;
	}

	/**
	 * Convolution matrix for the gaussian blur
	 * 
	 * @param radius
	 *            controls the blur amount
	 * @param horizontal
	 *            controls the blur horizontal or vertical
	 * 
	 * @return the operator used to blur the shadow
	 */
	public static ConvolveOp getGaussianBlurFilter(int radius, boolean horizontal) {
		// Radius 0 would give sigma 0 and divide by zero below, so callers check that the offset
		// is above 0 first.
		if (radius <= 0) {
			throw new IllegalArgumentException("Radius must be >= 1");
		}

		int size = radius * 2 + 1;
		float[] data = new float[size];

		// Sigma is a third of the radius, so the kernel spans about three standard deviations each
		// way. Example: radius 3 gives sigma 1 and seven weights proportional to exp(-i*i/2) for i
		// from -3 to 3.
		float sigma = radius / 3.0f;
		float twoSigmaSquare = 2.0f * sigma * sigma;
		float sigmaRoot = (float) Math.sqrt(twoSigmaSquare * Math.PI);
		float total = 0.0f;

		for (int i = -radius; i <= radius; i++) {
			float distance = i * i;
			int index = i + radius;
			data[index] = (float) Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
			total += data[index];
		}

		// Dividing by the total makes the weights sum to 1, so blurring keeps overall alpha and
		// colour intensity. The sigmaRoot factor cancels out here.
		for (int i = 0; i < data.length; i++) {
			data[i] /= total;
		}

		Kernel kernel = null;
		// A row kernel blurs horizontally and a column kernel vertically. Applying both in turn
		// gives the two-dimensional blur at lower cost.
		if (horizontal) {
			kernel = new Kernel(size, 1, data);
		} else {
			kernel = new Kernel(1, size, data);
		}
		// EDGE_NO_OP copies pixels within the radius of the border unfiltered. The padded canvases
		// keep the shadow itself away from that border.
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}


	@Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
        Graphics2D g = dst.createGraphics();
        // This path takes the radius from parsePercentValue and builds a black shadow, blurred
        // whenever the radius is above 0. It does not read color, noBlur or innerShadow.
        int radius = ParameterPanelFactory.parsePercentValue(src.getWidth(), size);
        Composite originalComposite = g.getComposite();
        // Make shadow
        BufferedImage shadowImage = new BufferedImage(src.getWidth() + radius * 4,
                src.getHeight() + radius * 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D shadowGraphics = shadowImage.createGraphics();
        shadowGraphics.drawImage(src, radius * 2, radius * 2, null);
        shadowGraphics.setComposite(AlphaComposite.SrcIn);
        shadowGraphics.setColor(Color.BLACK);
        shadowGraphics.fillRect(0, 0, shadowImage.getWidth(), shadowImage.getHeight());
        shadowGraphics.dispose();
        // Blur the shadow
        if (radius > 0) {
        	BufferedImage filtered = createBlurKernel(radius, true).filter(shadowImage, null);
        	shadowImage = createBlurKernel(radius, false).filter(filtered, null);
        }
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        // Define offset for the drawing
        int x = 0;
        int y = 0;
        // Uses the same direction offsets as transform, with radius in place of offset.
        if (orientation.endsWith("W")) {
        	x = radius * 2;
        } 
        if (orientation.equals("N") || orientation.equals("C") || orientation.equals("S")) {
        	x = radius + radius / 2;
        }
        if (orientation.startsWith("N")) {
        	y = radius * 2;
        }
        if (orientation.equals("W") || orientation.equals("C") || orientation.equals("E")) {
        	y = radius + radius / 2;
        }
        // Draw shadow and image
        g.drawImage(shadowImage.getSubimage(radius, radius,
        		shadowImage.getWidth() - radius, 
        		shadowImage.getHeight() - radius), 
        		0, 0, shadowImage.getWidth(), shadowImage.getHeight(), null);
        g.setComposite(originalComposite);
        g.drawImage(src, x, y, null);
        g.dispose();
    }

	private static ConvolveOp createBlurKernel(int radius, boolean horizontal) {

		// Delegates to getGaussianBlurFilter, which throws for a radius of 0 or less.
		return getGaussianBlurFilter(radius, horizontal);
	}
}
