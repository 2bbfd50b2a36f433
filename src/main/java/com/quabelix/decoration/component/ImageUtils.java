package com.quabelix.decoration.component;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.GraphicsUtilities;

/** Utility class for images
 */
public final class ImageUtils {
	
	/**
	 * Fits the image inside maxWidth x maxHeight and keeps its aspect ratio. For example, 1000x500
	 * into 200x200 has rate 2 against maxRate 1, so th = 500 / (1000 / 200) = 100 and the
	 * thumbnail is 200x100.
	 */
	public static BufferedImage createThumbnail(final BufferedImage image,
			final int maxWidth, final int maxHeight, final Object hint,
			final boolean highQuality) {
		int w = image.getWidth();
		int h = image.getHeight();
		double rate = (double)w / h;
		double maxRate = (double)maxWidth / maxHeight;
		int tw = maxWidth;
		int th = maxHeight;
		if (maxRate < rate) {
			// image too wide to watch
			th = (int)(h / ((double)w / tw));
		} else {
			// image too high to watch
			tw = (int)(w / ((double)h / th));
		}
		// The fast path is taken only when the image exceeds the bounds in both dimensions.
		// Otherwise createScaledImage is used, and it may enlarge.
		if (maxWidth < image.getWidth() && maxHeight < image.getHeight()) {
			return GraphicsUtilities.createThumbnailFast(image, tw, th);
		} else {
			return createScaledImage(image, tw, th,
					hint, highQuality);
		}
	}
	
	/** Scales the image to the target size, halving step by step when higher quality is requested. */
	public static BufferedImage createScaledImage(final BufferedImage image, int targetWidth,
			int targetHeight, final Object hint, final boolean higherQuality) {
		// Opaque sources get an RGB buffer. Anything else gets ARGB so transparency survives
		// scaling.
		int type = (image.getTransparency() == Transparency.OPAQUE)
				? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage ret = image;
		int w, h;
		final Object hintM;
		if (hint==null) {
			hintM = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
		} else {
			hintM = hint;
		}
		if (higherQuality) {
			// Use multi-step technique: start with original size, then
			// scale down in multiple passes with drawImage()
			// until the target size is reached
			w = image.getWidth();
			h = image.getHeight();
		} else {
			// Use one-step technique: scale directly from original
			// size to target size with a single drawImage() call
			w = targetWidth;
			h = targetHeight;
		}

		// In high quality mode each pass halves a dimension but is clamped at the target. For
		// example, a width of 1000 scaled to 300 goes 500, then 300. A target larger than the
		// source is reached in one pass. In one-step mode w and h already equal the target, so the
		// loop runs once.
		do {
			if (higherQuality && w > targetWidth) {
				w /= 2;
			}

			if (w < targetWidth) {
				w = targetWidth;
			}

			if (higherQuality && h > targetHeight) {
				h /= 2;
			}

			if (h < targetHeight) {
				h = targetHeight;
			}

			BufferedImage tmp = new BufferedImage(w, h, type);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					hintM);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();

			ret = tmp;
		} while (w != targetWidth || h != targetHeight);

		return ret;
	}
	
	/** Transforms a color value to hex string on 8 characters
	 * @param value integer color value
	 * @param includeAlpha if alpha must be included
	 * @return hex string
	 */
	public static String toHex8(final int value, final boolean includeAlpha) {
		// toHexString drops leading zeros, so the result is padded to 8 digits. For example,
		// 0xff00 becomes "0000ff00". Negative values, meaning alpha 0x80 or above, already have 8
		// digits.
		String hexString = Integer.toHexString(value);
		for (int j = hexString.length(); j < 8; j++) {
			hexString = "0" + hexString;
		}
		return hexString;
	}
	
	/**
	 * Only the last six hex digits give RGB. Alpha is read only when the length is 9, as in
	 * "#80ff0000" giving alpha 0x80. Every other length yields full alpha.
	 */
	public static Color parseColor(final String hex, final boolean includesAlpha) {
		int size = hex.length();
		int alpha = 0xff;
		if (size == 9) {
			alpha = Integer.parseInt(hex.substring(size - 8, size - 6), 16);
		}
		int red = Integer.parseInt(hex.substring(size - 6, size - 4), 16);
		int green = Integer.parseInt(hex.substring(size - 4, size - 2), 16);
		int blue = Integer.parseInt(hex.substring(size - 2), 16);
		return new Color(red, green, blue, alpha);
	}
	
	public static String toHtmlColor(final Color color) {
		int rgb = color.getRGB();
		String hex = toHex8(rgb, true);
		// getRGB places alpha in the top byte. Opaque colors therefore become "#rrggbb", and
		// translucent ones keep "#aarrggbb", the form parseColor reads back.
		if (hex.startsWith("ff")) {
			// Not transparent, strip alpha
			hex = hex.substring(2);
		}
		return "#" + hex;
	}
	
	public static int colorDistance(final Color c1, final Color c2) {
		int value = Math.abs(c1.getRed() - c2.getRed());
		value += Math.abs(c1.getGreen() - c2.getGreen());
		value += Math.abs(c1.getBlue() - c2.getBlue());
		value += Math.abs(c1.getAlpha() - c2.getAlpha());
		// Returns the mean absolute difference over the four channels, from 0 to 255. For example,
		// opaque black against opaque white gives 765 / 4 = 191.
		return value / 4;
	}
}
