/*
 * Draws a source image together with an effect image. The picture at imageUrl is read once and
 * passed through a DecoFileOp that holds the same deco and image URLs. The result is then tiled,
 * fitted inside the border, or stretched across the destination. The above flag decides the
 * stacking: when set, the source is painted first at the origin so the effect lands on top;
 * otherwise the source is painted last at the thickness offset. The setters only store state, and
 * setImageUrl also drops the cached pictures. transform and applyOp follow the same sequence but
 * parse offsets and place Centered differently.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.LogManager;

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
 * Image Processing for adding an image or shape above
 * Create an overlay using user-defined image
 */
public class EffectOverOp extends AbstractBufferedOp {
  /**
   * Values below 1 switch on alpha blending for the effect. The field starts at 0, so setOpacity
   * must be called to see the effect at all.
   */
  private float opacity;
  /**
   * Thickness is kept as text and parsed against each image's width and height on every pass.
   */
  private String thickness, decoUrl;
  private DecoFileOp decoOp = new DecoFileOp();
  private String imageUrl;
  /**
   * Cached picture for transform; image holds the one for applyOp. setImageUrl resets both.
   */
  private BufferedImage imageSource;
  private String style;
  private boolean above;
	private BufferedImage image;
	/**
	 * The same object as decoOp, so URLs set through setDecoUrl and setImageUrl also apply in
	 * applyOp.
	 */
	private DecoFileOp decoFile = decoOp;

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
  public void setOpacity(float opacity) {
    this.opacity = opacity;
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
    decoOp.setDecoUrl(decoUrl);
  }

	/**
	 * Set the image URL
	 * 
	 * @param imageUrl the image URL
	 */
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    decoOp.setImageUrl(imageUrl);
    // Clearing the caches makes the next draw re-read the picture from the new URL.
    imageSource = null;
		this.image = null;
  }

  @Override
  public void transform(BufferedImage source, BufferedImage dest) {
    // Compute border
    int thicknessX = ParameterPanelFactory.parseScaledOffset(source.getWidth(), thickness);
    // Each axis is parsed against its own dimension, so X and Y offsets can differ for a
    // non-square source.
    int thicknessY = ParameterPanelFactory.parseScaledOffset(source.getHeight(), thickness);

    Graphics2D g2d = dest.createGraphics();
    if (above) {
      g2d.drawImage(source, 0, 0, null);
    }
    // Load effect image
    if (decoUrl == null) {
      // With no deco URL there is nothing to overlay. The source is drawn at the border offset
      // only if it was not already drawn above.
      if (!above) {
        g2d.drawImage(source, thicknessX, thicknessY, null);
      }
      g2d.dispose();
      return;
    }
    // A failed read is logged and leaves imageSource null.
    loadImageSource();
    BufferedImage effectImage = decoOp.filter(imageSource, null);

    // The original composite is kept so the source drawn afterwards is not faded.
    Composite composite = g2d.getComposite();
    if (opacity < 1) {
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
    }
    // Draw image according to style
    if (style.equals("Mosaic")) {
      // Rows = dest height / tile height + 1 so the remainder is covered: a 500 px destination
      // with 200 px tiles draws rows at y 0, 200 and 400, and the last row is clipped.
      for (int i = 0; i < dest.getHeight() / effectImage.getHeight() + 1; i++) {
        for (int j = 0; j < dest.getWidth() / effectImage.getWidth() + 1; j++) {
          g2d.drawImage(effectImage, j * effectImage.getWidth(), i * effectImage.getHeight(), null);
        }
      }
    } else if (style.equals("Centered")) {
      // The effect is scaled to fit inside the border: a 600 px wide destination with thicknessX
      // 50 gets the effect at x 50 with width 600 - 100 = 500.
      g2d.drawImage(effectImage, thicknessX, thicknessY, dest.getWidth() - (thicknessX << 1), dest.getHeight() - (thicknessY << 1), null);
    } else if (style.equals("Streched")) {
      g2d.drawImage(effectImage, 0, 0, dest.getWidth(), dest.getHeight(), null);
    }
    g2d.setComposite(composite);

    if (!above) {
      g2d.drawImage(source, thicknessX, thicknessY, null);
    }
    g2d.dispose();
  }
  
  /**
   * Reads only while the cache is empty. A null or malformed imageUrl raises
   * MalformedURLException, which is logged like any read error.
   */
  void loadImageSource() {
    if (imageSource == null) {
      try {
        imageSource = ImageIO.read(new URL(imageUrl));
      } catch (Exception ex) {
        LogManager.logError(ex);
      }
    }
  }

  @Override
  public Rectangle2D getBounds2D(BufferedImage source) {
    if (above) {
      return super.getBounds2D(source);
    }
    int thicknessX = ParameterPanelFactory.parseScaledOffset(source.getWidth(), thickness);
    int thicknessY = ParameterPanelFactory.parseScaledOffset(source.getHeight(), thickness);
    // Math.max makes the source size a floor, so a negative thickness never shrinks the output:
    // width 400 with thicknessX -30 stays 400, while 20 gives 440.
    Dimension dim = new Dimension(Math.max(source.getWidth() + (thicknessX<<1), source.getWidth()), Math.max(source.getHeight() + (thicknessY<<1), source.getHeight()));
    return new Rectangle(dim);
  }

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dst) {
		// Here the offsets come from parsePercentValue rather than parseScaledOffset.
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
			// Centred on the source area plus the offset, at the effect's natural size: src width
			// 400, effect 100, horizontal 20 gives x = 20 + 200 - 50 = 170.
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
}
