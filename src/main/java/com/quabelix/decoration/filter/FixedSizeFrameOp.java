/*
 * Places a source image centred on a canvas filled with a colour or gradient built from the paint
 * string. getBounds2D chooses the canvas size. Normally it uses the fixed width and height. When
 * cropping is off and the source is larger on some axis, the canvas keeps one source dimension and
 * widens the other to match the target aspect ratio. transform fills the canvas and draws the
 * source centred, cutting off whatever overflows.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Image Processing for creating an image of fixed size if possible
 */
public class FixedSizeFrameOp extends AbstractBufferedOp {
  private int width, height;
  private String paint;
  private boolean cropIfTooLarge;

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setPaint(String paint) {
    this.paint = paint;
  }

  public void setCropIfTooLarge(boolean cropIfTooLarge) {
    this.cropIfTooLarge = cropIfTooLarge;
  }

  @Override
  public void transform(BufferedImage source, BufferedImage dest) {
    Graphics2D gd2 = dest.createGraphics();
    int w = dest.getWidth(), h = dest.getHeight();
    gd2.setPaint(ColorUtils.stringToGradient(new Dimension(w, h), paint));
    gd2.fill(new Rectangle(w, h));
    int sw = source.getWidth(), sh = source.getHeight();
    // Integer centring: a 300 px canvas with a 200 px source gives sx = 150 - 100 = 50.
    int sx = w / 2 - sw / 2, sy = h / 2 - sh / 2;
    if (sw <= w && sh <= h) {
      gd2.drawImage(source, sx, sy, null);
    } else {
      // Draw with cropped area
      boolean onLeft = sx < 0, onTop = sy < 0;
      // A negative offset means overflow: canvas 300, source 500 gives sx = -100. The destination
      // span becomes 0..300 and the source span 100..400, the middle 300 columns.
      int dx1 = onLeft ? 0 : sx, dy1 = onTop ? 0 : sy, dx2 = onLeft ? w : sx + sw, dy2 = onTop ? h : sy + sh;
      int sx1 = onLeft ? -sx : 0, sy1 = onTop ? -sy : 0, sx2 = onLeft ? sx1 + w : sw, sy2 = onTop ? sy1 + h : sh;
      gd2.drawImage(source, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
    }
    gd2.dispose();
  }

  @Override
  public Rectangle2D getBounds2D(BufferedImage source) {
    // The fixed size is used when cropping is on or the source already fits.
    if (!cropIfTooLarge && (source.getWidth() > width || source.getHeight() > height)) {
      // Compute expected size
      double targetRatio = (double) width / height / ((double) source.getWidth() / source.getHeight());
      if (targetRatio == 0) {
        return source.getData().getBounds();
      } else if (targetRatio > 1) {
        int sw = (int) (source.getWidth() * targetRatio);
        return new Rectangle(sw, source.getHeight());
      } else {
        int sh = (int) (source.getHeight() / targetRatio);
        return new Rectangle(source.getWidth(), sh);
      }
    }
    return new Rectangle(width, height);
  }
}
