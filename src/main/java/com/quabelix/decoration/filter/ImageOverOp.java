/*
 * Paints the source and an overlay picture read from url into the destination. style chooses the
 * placement: tiled, centred on the source, centred on the canvas, stretched, or at the origin at
 * natural size. merge chooses the AlphaComposite rule, used with opacity as the alpha. transform
 * paints the source first and, when above is false, paints it again after the overlay so it ends
 * on top. applyOp paints the source once, before or after the overlay, and always blends with
 * SRC_OVER. The picture is read lazily and cached until setUrl; an unreadable one leaves only the
 * source. getBounds2D adds the border on both sides and, for the Full styles, grows to the picture
 * size.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;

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
 * Image Processing for adding an image above
 * Paint an image over the image. If required it can repeat the image to cover
 * the destination image.
 */
public class ImageOverOp extends AbstractBufferedOp {
  /**
   * Starts at 1, so the overlay is opaque until Transparency is set.
   */
  private float opacity = 1;
  private String thickness, url, style, merge;
  private boolean above;
  private BufferedImage overImage;
	private BufferedImage overlayImage;

  public void setAbove(boolean above) {
    this.above = above;
  }
  
  public void setOpacity(float opacity) {
    this.opacity = opacity;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  public void setMerge(String merge) {
    this.merge = merge;
  }

  public void setThickness(String thickness) {
    this.thickness = thickness;
  }

  public void setUrl(String url) {
    this.url = url;
    // Both caches are cleared so transform and applyOp each re-read the new picture.
    overImage = null;
		this.overlayImage = null;
  }

  @Override
  public void transform(BufferedImage source, BufferedImage dest) {
    // Compute border
    int thicknessX = ParameterPanelFactory.parseScaledOffset(source.getWidth(), thickness);
    int thicknessY = ParameterPanelFactory.parseScaledOffset(source.getHeight(), thickness);
    int x = thicknessX;
    int y = thicknessY;
    // FullCentered ignores the border offset for the source and centres it on the canvas: dest
    // 800, source 400 gives x = 200.
    if (style.equals("FullCentered")) {
      x = dest.getWidth() / 2 - source.getWidth() / 2;
      y = dest.getHeight() / 2 - source.getHeight() / 2;
    }
    // The source position is kept because x and y are reused to place the overlay.
    int sourceX = x, sourceY = y;

    Graphics2D g2d = dest.createGraphics();
    g2d.drawImage(source, x, y, null);

    // Load image
    if (url == null || url.equals("")) {
      g2d.dispose();
      return;
    }
    loadOverImage();
    // A failed read leaves only the source drawn.
    if (overImage == null) {
      g2d.dispose();
      return;
    }

    // Draw image according to style
    Composite composite = g2d.getComposite();
    // The merge rule decides how the overlay meets what is already painted; for example, Below
    // uses DST_OVER, which keeps the painted source in front.
    g2d.setComposite(AlphaComposite.getInstance(getComposite(), opacity));

    if (style.equals("Mosaic")) {
      for (int i = 0; i < dest.getHeight() / overImage.getHeight() + 1; i++) {
        for (int j = 0; j < dest.getWidth() / overImage.getWidth() + 1; j++) {
          g2d.drawImage(overImage, j * overImage.getWidth(), i * overImage.getHeight(), null);
        }
      }
    } else if (style.equals("Centered")) {
      // Centred on the source area: thicknessX 10, source 400 and overlay 100 give x = 10 + 200 -
      // 50 = 160.
      x = thicknessX + source.getWidth() / 2 - overImage.getWidth() / 2;
      y = thicknessY + source.getHeight() / 2 - overImage.getHeight() / 2;
      g2d.drawImage(overImage, x, y, null);
    } else if (style.equals("FullCentered")) {
      x = thicknessX + dest.getWidth() / 2 - overImage.getWidth() / 2;
      y = thicknessY + dest.getHeight() / 2 - overImage.getHeight() / 2;
      g2d.drawImage(overImage, x, y, null);
    } else if (style.equals("Streched")) {
      g2d.drawImage(overImage, 0, 0, dest.getWidth(), dest.getHeight(), null);
    } else if (style.equals("Full")) {
      // Drawn at its natural size from the origin; getBounds2D has grown the canvas to fit it.
      g2d.drawImage(overImage, 0, 0, null);
    }
    g2d.setComposite(composite);

    // Repainting the source after the overlay puts it back on top.
    if (!above) {
      g2d.drawImage(source, sourceX, sourceY, null);
    }
    g2d.dispose();
  }
  
  int getComposite() {
    // merge must be set before drawing, because a switch on a null string throws
    // NullPointerException. Any unlisted value falls back to SRC_OVER.
    switch (merge) {
      case "Above":
        return AlphaComposite.SRC_OVER;
      case "Below":
        return AlphaComposite.DST_OVER;
      case "Texture":
        return AlphaComposite.SRC_IN;
      case "Exclude":
        return AlphaComposite.SRC_OUT;
    }
    return AlphaComposite.SRC_OVER;
  }
  
  /**
   * Reads only while the cache is empty; failures are logged and leave overImage null.
   */
  void loadOverImage() {
    if (overImage == null) {
      try {
        overImage = ImageIO.read(new URL(url));
      } catch (Exception ex) {
        LogManager.logError(ex);
      }
    }
  }

  @Override
  public Rectangle2D getBounds2D(BufferedImage source) {
    int thicknessX = ParameterPanelFactory.parseScaledOffset(source.getWidth(), thickness);
    int thicknessY = ParameterPanelFactory.parseScaledOffset(source.getHeight(), thickness);
    // The border is added on both sides: source width 400 with thickness 20 gives 440.
    Dimension dim = new Dimension(source.getWidth() + (thicknessX<<1), source.getHeight() + (thicknessY<<1));
    if ("Full".equals(style) || "FullCentered".equals(style)) {
      Dimension imageSize = GraphicsUtils.getImageSize(url);
      // For the Full styles the canvas takes the larger size per axis: 440 against a 600 px
      // picture gives 600.
      dim = new Dimension(Math.max(dim.width, imageSize.width), Math.max(dim.height, imageSize.height));
    }
    return new Rectangle(dim);
  }

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dest) {
		int thicknessX = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
		int thicknessY = ParameterPanelFactory.parsePercentValue(src.getHeight(), thickness);
		Graphics2D g = dest.createGraphics();
		// The source goes underneath first only when above is set or there is no overlay;
		// otherwise it is drawn after the overlay.
		if (above || (url == null) || url.equals("")) {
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
				if (!above) {
					g.drawImage(src, thicknessX, thicknessY, null);
				}
				g.dispose(); // No image, so only the source
				return;
			}
			Composite oldComposite = g.getComposite();
			// This path ignores merge and blends only with SRC_OVER at the given opacity.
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
				// Same centring as in transform: the overlay is centred on the source area and
				// shifted by the border offset.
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
}
