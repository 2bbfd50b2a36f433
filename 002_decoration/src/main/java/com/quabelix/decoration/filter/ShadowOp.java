package com.quabelix.decoration.filter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * BufferedImage operator that draw a directed shadow.
 *
 */
public class ShadowOp extends AbstractBufferedOp {

    private String size;
    private String orientation;
    private float opacity;

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	@Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
        Graphics2D g = dst.createGraphics();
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
        	BufferedImage source = shadowImage;
        	BufferedImage later = createBlurKernel(radius, true).filter(source, null);
        	shadowImage = createBlurKernel(radius, false).filter(later, null);
        }
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        // Define offset for the drawing
        int width = 0;
        int height = 0;
        if (orientation.endsWith("W")) {
        	width = radius * 2;
        } 
        if (orientation.equals("N") || orientation.equals("C") || orientation.equals("S")) {
        	width = radius + radius / 2;
        }
        if (orientation.startsWith("N")) {
        	height = radius * 2;
        }
        if (orientation.equals("W") || orientation.equals("C") || orientation.equals("E")) {
        	height = radius + radius / 2;
        }
        // Draw shadow and image
        g.drawImage(shadowImage.getSubimage(radius, radius,
        		shadowImage.getWidth() - radius, 
        		shadowImage.getHeight() - radius), 
        		0, 0, shadowImage.getWidth(), shadowImage.getHeight(), null);
        g.setComposite(originalComposite);
        g.drawImage(src, width, height, null);
        g.dispose();
    }

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		int radius = ParameterPanelFactory.parsePercentValue(src.getWidth(), size);
		Dimension dim = new Dimension(src.getWidth() + radius * 3, src.getHeight() + radius * 3);
		return new Rectangle(dim);
	}

	private static ConvolveOp createBlurKernel(int radius, boolean horizontal) {
		if (radius < 1) {
			throw new IllegalArgumentException("Radius must be >= 1");
		}

		float[] data = new float[radius * 2 + 1];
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

		for (int i = 0; i < data.length; i++) {
			data[i] /= total;
		}

		Kernel kernel = null;
		if (horizontal) {
			kernel = new Kernel(data.length, 1, data);
		} else {
			kernel = new Kernel(1, data.length, data);
		}
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}
}
