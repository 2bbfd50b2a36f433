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
 * Create an overlay using user-defined image
 */
public class EffectOverOp extends AbstractBufferedOp {

	private String style;
	private float opacity;
	private String thickness;
	private boolean above;
	private BufferedImage image;
	private String imageUrl, decoUrl;
	private DecoFileOp decoFile = new DecoFileOp();

	/**
	 * Constructor
	 */
	public EffectOverOp() {
		super();
	}

	/**
	 * By default the image is displayed at the bottom
	 * 
	 * @param above
	 *            true if needs to be displayed above
	 */
	public void setAbove(boolean above) {
		this.above = above;
	}

	/**
	 * The effect opacity, 0 is full transparency, 1 is fully opaque
	 * 
	 * @param alpha
	 *            the effect opacity
	 */
	public void setOpacity(float alpha) {
		this.opacity = alpha;
	}

	/**
	 * Define the image position depending on the style
	 * 
	 * @param style
	 *            the overlay style
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Define the border size
	 * 
	 * @param thickness
	 *            the border thickness
	 */
	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	/**
	 * Set the deco URL
	 * 
	 * @param decoUrl
	 *            the deco URL to use as parameter
	 */
	public void setDecoUrl(String decoUrl) {
		this.decoUrl = decoUrl;
		decoFile.setDecoUrl(decoUrl);
	}

	/**
	 * Set the image URL
	 * 
	 * @param imageUrl the image URL
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		this.image = null;
	}

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dst) {
		int horizontal = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
		int vertical = ParameterPanelFactory.parsePercentValue(src.getHeight(), thickness);
		Graphics2D g = dst.createGraphics();
		if (above || decoUrl == null) {
			g.drawImage(src, horizontal, vertical, null);
		}
		// Apply the effect, if any
		if (decoUrl == null) {
			g.dispose();
			return;
		}
		if (image == null) {
			try {
				image = ImageIO.read(new URL(imageUrl));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		BufferedImage effectImg = decoFile.filter(image, null);
		Composite backup = g.getComposite();
		if (opacity < 1) {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		if (style.equals("Mosaic")) {
			for (int row = 0; row < dst.getHeight() / effectImg.getHeight() + 1; row++) {
				for (int col = 0; col < dst.getWidth() / effectImg.getWidth() + 1; col++) {
					g.drawImage(effectImg, col * effectImg.getWidth(), row * effectImg.getHeight(), null);
				}
			}
		} else if (style.equals("Centered")) {
			g.drawImage(effectImg, horizontal + src.getWidth() / 2 - effectImg.getWidth() / 2, vertical
					+ src.getHeight() / 2 - effectImg.getHeight() / 2, null);
		} else if (style.equals("Streched")) {
			g.drawImage(effectImg, 0, 0, dst.getWidth(), dst.getHeight(), null);
		}
		g.setComposite(backup);
		if (!above) {
			g.drawImage(src, horizontal, vertical, null);
		}
		g.dispose();
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		int horizontal = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
		int vertical = ParameterPanelFactory.parsePercentValue(src.getHeight(), thickness);
		Dimension dimension = new Dimension(src.getWidth() + (horizontal << 1), src.getHeight() + (vertical << 1));
		return new Rectangle(dimension);
	}
}
