package com.quabelix.decoration.filter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Paint an image over the image. If required it can repeat the image to cover
 * the destination image.
 */
public class ImageOverOp extends AbstractBufferedOp {

	private String url;
	private String style;
	private String thickness;
	private BufferedImage overlayImage;
	private float opacity;
	private boolean above;

	public void setAbove(boolean above) {
		this.above = above;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	public void setUrl(String url) {
		this.url = url;
		this.overlayImage = null;
	}

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dest) {
		int thicknessX = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
		int thicknessY = ParameterPanelFactory.parsePercentValue(src.getHeight(), thickness);
		Graphics2D g = dest.createGraphics();
		if (above || (url == null)) {
			g.drawImage(src, thicknessX, thicknessY, null);
		}
		if (url != null && !url.equals("")) {
			if (overlayImage == null) {
				try {
					overlayImage = ImageIO.read(new URL(url));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (overlayImage == null) {
				g.dispose(); // No image, so nothing to do
				return;
			}
			Composite oldComposite = g.getComposite();
			if (opacity < 1.0f) {
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
			}
			if (style.equals("Mosaic")) {
				for (int ry = 0; ry < (dest.getHeight() / overlayImage.getHeight()) + 1; ry++) {
					for (int rx = 0; rx < (dest.getWidth() / overlayImage.getWidth()) + 1; rx++) {
						g.drawImage(overlayImage, rx * overlayImage.getWidth(), ry * overlayImage.getHeight(), null);
					}
				}
			} else if (style.equals("Centered")) {
				int x = thicknessX + ((src.getWidth() / 2) - (overlayImage.getWidth() / 2));
				int y = thicknessY + ((src.getHeight() / 2) - (overlayImage.getHeight() / 2));
				g.drawImage(overlayImage, x, y, null);
			} else if (style.equals("Streched")) {
				g.drawImage(overlayImage, 0, 0, dest.getWidth(), dest.getHeight(), null);
			}
			g.setComposite(oldComposite);
			if (!above) {
				g.drawImage(src, thicknessX, thicknessY, null);
			}
			g.dispose();
		} else {
			g.dispose();
		}
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		int thicknessX = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
		int thicknessY = ParameterPanelFactory.parsePercentValue(src.getHeight(), thickness);
		Dimension d = new Dimension(src.getWidth() + (thicknessX << 1), src.getHeight() + (thicknessY << 1));
		return new Rectangle(d);
	}
}
