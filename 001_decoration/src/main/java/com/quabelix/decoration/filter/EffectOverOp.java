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
 */
public class EffectOverOp extends AbstractBufferedOp {
  private float opacity;
  private String thickness, decoUrl;
  private DecoFileOp decoOp = new DecoFileOp();
  private String imageUrl;
  private BufferedImage imageSource;
  private String style;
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

  public void setDecoUrl(String decoUrl) {
    this.decoUrl = decoUrl;
    decoOp.setDecoUrl(decoUrl);
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    decoOp.setImageUrl(imageUrl);
    imageSource = null;
  }

  @Override
  public void transform(BufferedImage source, BufferedImage dest) {
    // Compute border
    int thicknessX = ParameterPanelFactory.parseScaledOffset(source.getWidth(), thickness);
    int thicknessY = ParameterPanelFactory.parseScaledOffset(source.getHeight(), thickness);

    Graphics2D g2d = dest.createGraphics();
    if (above) {
      g2d.drawImage(source, 0, 0, null);
    }
    // Load effect image
    if (decoUrl == null) {
      if (!above) {
        g2d.drawImage(source, thicknessX, thicknessY, null);
      }
      g2d.dispose();
      return;
    }
    loadImageSource();
    BufferedImage effectImage = decoOp.filter(imageSource, null);

    Composite composite = g2d.getComposite();
    if (opacity < 1) {
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
    }
    // Draw image according to style
    if (style.equals("Mosaic")) {
      for (int i = 0; i < dest.getHeight() / effectImage.getHeight() + 1; i++) {
        for (int j = 0; j < dest.getWidth() / effectImage.getWidth() + 1; j++) {
          g2d.drawImage(effectImage, j * effectImage.getWidth(), i * effectImage.getHeight(), null);
        }
      }
    } else if (style.equals("Centered")) {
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
    Dimension dim = new Dimension(Math.max(source.getWidth() + (thicknessX<<1), source.getWidth()), Math.max(source.getHeight() + (thicknessY<<1), source.getHeight()));
    return new Rectangle(dim);
  }
}
