package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * A class to apply anti-aliasing on the whole image or only the borders.
 */
public class AntiAliasingOp extends AbstractBufferedOp {

   private int iterations;
   private boolean bordersOnly;

   public AntiAliasingOp() {
      // Set default values
      this.iterations = 1;
      this.bordersOnly = true;
   }

   public void setIterations(int iterations) {
      this.iterations = iterations;
   }

   public void setBordersOnly(boolean bordersOnly) {
      this.bordersOnly = bordersOnly;
   }

   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      int width = src.getWidth();
      int height = src.getHeight();
      for (int count = 0 ; count < iterations ; count++) {
         for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
               int styled = src.getRGB(x, y);
               int alpha = styled >>> 24;
               int newColor = styled;
               Color color = new Color(styled, true);
               // With borders only, just the opaque pixels are processed
               if (alpha == 255 || !bordersOnly) {
                  int countBorders = 0;
                  Color up = new Color(src.getRGB(x - 1, y), true);
                  Color right = new Color(src.getRGB(x, y + 1), true);
                  Color down = new Color(src.getRGB(x + 1, y), true);
                  Color left = new Color(src.getRGB(x, y - 1), true);
                  
                  if (bordersOnly && up.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, up) > 50)
                     countBorders++;
                  if (bordersOnly && right.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, right) > 50)
                     countBorders++;
                  if (bordersOnly && down.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, down) > 50)
                     countBorders++;
                  if (bordersOnly && left.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, left) > 50)
                     countBorders++;
                  if (countBorders > 1) {
                     int avgRed = (up.getRed() + right.getRed() + down.getRed() + left.getRed()) / 4;
                     int avgGreen = (up.getGreen() + right.getGreen() + down.getGreen() + left.getGreen()) / 4;
                     int avgBlue = (up.getBlue() + right.getBlue() + down.getBlue() + left.getBlue()) / 4;
                     int avgAlpha = (up.getAlpha() + right.getAlpha() + down.getAlpha() + left.getAlpha()) / 4;
                     if (!bordersOnly && alpha != 255)
                        // Blend the average with the current color
                        newColor = new Color((avgRed + color.getRed()) / 2, (avgGreen + color.getGreen()) / 2, (avgBlue + color.getBlue()) / 2, (avgAlpha + color.getAlpha()) / 2).getRGB();
                     else
                        newColor = new Color(avgRed, avgGreen, avgBlue, avgAlpha).getRGB();
                  }
               }
               dest.setRGB(x, y, newColor);
            }
         }
         src.setData(dest.getData());
      }
   }
}
