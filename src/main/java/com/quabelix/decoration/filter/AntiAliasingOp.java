package com.quabelix.decoration.filter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import com.quabelix.decoration.component.ImageUtils;
import com.quabelix.ui.GraphicsUtils;

/**
 * Anti-aliasing filter Apply anti-aliasing on an image to remove the jagged
 * effect on edges.
 * A class to apply anti-aliasing on the whole image or only the borders.
 */
public class AntiAliasingOp extends AbstractBufferedOp {

	private int iterations = 1;
	private boolean bordersOnly = true;

	/**
	 * Sets the number of iterations to be applied
	 * 
	 * @param iterations
	 *            the number of passes
	 */
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	/**
	 * Polish borders only without modifying all the colored area
	 * 
	 * @param bordersOnly
	 *            true will only process the border of the image
	 */
	public void setBordersOnly(boolean bordersOnly) {
		this.bordersOnly = bordersOnly;
	}

	@Override
	public void transform(BufferedImage source, BufferedImage target) {
		source = com.jhlabs.image.ImageUtils.cloneImage(source); // the iterations rewrite it, not the caller's image
		GraphicsUtils.copyImage(source, target); // the one-pixel frame is kept as it is
		int w = source.getWidth();
		int h = source.getHeight();
		// With iterations 0 or less, target keeps only the plain copy.
		for (int k = 0; k < iterations; k++) {
			// The outer row and column are skipped so the four neighbour reads stay inside the
			// image. Images under 3 pixels wide or high are only copied.
			for (int i = 1; i < h - 1; i++) {
				for (int j = 1; j < w - 1; j++) {
					target.setRGB(j, i, polishColor(source, j, i));
				}
			}
			// Copies this pass's result back into source so the next pass smooths the smoothed
			// image. Without it every pass would repeat the first.
			source.setData(target.getData());
		}
	}

	/**
	 * Counts the four direct neighbours that stand out. In borders-only mode that means alpha
	 * under 200, otherwise a diff above 50. With two or more, the pixel takes the average of those
	 * four neighbours, and its own colour is not part of that average.
	 */
	private int polishColor(BufferedImage img, int x, int y) {
		int color = img.getRGB(x, y);
		int alpha = color >>> 24;
		int newColor = color;
		Color oldColor = new Color(color, true);
		// Polish only color between transparent and non-transparent
		// Or all but not transparent
		if (alpha == 255 || !bordersOnly) {
			// Check nearby border which are not transparent
			int nbrPixel = 0;
			// In borders-only mode only opaque pixels reach here, so this is where an opaque pixel
			// meets a mostly transparent neighbour.
			Color clr = new Color(img.getRGB(x - 1, y), true);
			if (bordersOnly && clr.getAlpha() < 200) {
				nbrPixel++;
			} else if (!bordersOnly && diff(oldColor, clr) > 50) {
				nbrPixel++;
			}
			Color cbo = new Color(img.getRGB(x, y + 1), true);
			if (bordersOnly && cbo.getAlpha() < 200) {
				nbrPixel++;
			} else if (!bordersOnly && diff(oldColor, cbo) > 50) {
				nbrPixel++;
			}
			Color crt = new Color(img.getRGB(x + 1, y), true);
			if (bordersOnly && crt.getAlpha() < 200) {
				nbrPixel++;
			} else if (!bordersOnly && diff(oldColor, crt) > 50) {
				nbrPixel++;
			}
			Color cup = new Color(img.getRGB(x, y - 1), true);
			if (bordersOnly && cup.getAlpha() < 200) {
				nbrPixel++;
			} else if (!bordersOnly && diff(oldColor, cup) > 50) {
				nbrPixel++;
			}
			if (nbrPixel > 1) { // 2 or more color to mix
				int r1 = clr.getRed();
				int r2 = cbo.getRed();
				int r3 = crt.getRed();
				int r4 = cup.getRed();
				int red = (r1 + r2 + r3 + r4) / 4;
				int g1 = clr.getGreen();
				int g2 = cbo.getGreen();
				int g3 = crt.getGreen();
				int g4 = cup.getGreen();
				int green = (g1 + g2 + g3 + g4) / 4;
				int b1 = clr.getBlue();
				int b2 = cbo.getBlue();
				int b3 = crt.getBlue();
				int b4 = cup.getBlue();
				int blue = (b1 + b2 + b3 + b4) / 4;
				int a1 = clr.getAlpha();
				int a2 = cbo.getAlpha();
				int a3 = crt.getAlpha();
				int a4 = cup.getAlpha();
				int newAlpha = (a1 + a2 + a3 + a4) / 4;
				// In borders-only mode alpha is always 255 here. The else branch is therefore only
				// non-opaque pixels with bordersOnly off, which are blended halfway: average red
				// 100 and own red 200 give 150.
				if (bordersOnly || alpha == 255) { // Case of disappearing
													// borders
					newColor = new Color(red, green, blue, newAlpha).getRGB();
				} else { // Polish colors (but make it less dark with alpha
							// complement)
					red = (red + oldColor.getRed()) / 2;
					green = (green + oldColor.getGreen()) / 2;
					blue = (blue + oldColor.getBlue()) / 2;
					newAlpha = (newAlpha + oldColor.getAlpha()) / 2;
					newColor = new Color(red, green, blue, newAlpha).getRGB();
				}
			}
		}
		return newColor;
	}

	/**
	 * Mean absolute difference over the four channels, 0 to 255. Opaque black against opaque white
	 * gives (255 * 3 + 0) / 4 = 191.
	 */
	private static int diff(Color c1, Color c2) {
		int r = Math.abs(c1.getRed() - c2.getRed());
		int g = Math.abs(c1.getGreen() - c2.getGreen());
		int b = Math.abs(c1.getBlue() - c2.getBlue());
		int a = Math.abs(c1.getAlpha() - c2.getAlpha());
		return (r + g + b + a) / 4;
	}


   public AntiAliasingOp() {
      // Set default values
      this.iterations = 1;
      this.bordersOnly = true;
   }

   /**
    * Same pass structure as transform, but neighbours are compared with ImageUtils.colorDistance
    * instead of diff, with the same threshold of 50.
    */
   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      src = com.jhlabs.image.ImageUtils.cloneImage(src); // the iterations rewrite it, not the caller's image
      GraphicsUtils.copyImage(src, dest); // the one-pixel frame is kept as it is
      int width = src.getWidth();
      int height = src.getHeight();
      for (int count = 0 ; count < iterations ; count++) {
         for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
               int argb = src.getRGB(x, y);
               int alpha = argb >>> 24;
               int newColor = argb;
               Color color = new Color(argb, true);
               // With borders only, just the opaque pixels are processed
               if (alpha == 255 || !bordersOnly) {
                  int countBorders = 0;
                  Color left = new Color(src.getRGB(x - 1, y), true);
                  Color below = new Color(src.getRGB(x, y + 1), true);
                  Color right = new Color(src.getRGB(x + 1, y), true);
                  Color above = new Color(src.getRGB(x, y - 1), true);
                  
                  if (bordersOnly && left.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, left) > 50)
                     countBorders++;
                  if (bordersOnly && below.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, below) > 50)
                     countBorders++;
                  if (bordersOnly && right.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, right) > 50)
                     countBorders++;
                  if (bordersOnly && above.getAlpha() < 200)
                     countBorders++;
                  else if (!bordersOnly && ImageUtils.colorDistance(color, above) > 50)
                     countBorders++;
                  if (countBorders > 1) {
                     int avgRed = (left.getRed() + below.getRed() + right.getRed() + above.getRed()) / 4;
                     int avgGreen = (left.getGreen() + below.getGreen() + right.getGreen() + above.getGreen()) / 4;
                     int avgBlue = (left.getBlue() + below.getBlue() + right.getBlue() + above.getBlue()) / 4;
                     int avgAlpha = (left.getAlpha() + below.getAlpha() + right.getAlpha() + above.getAlpha()) / 4;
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
