package com.quabelix.decoration.filter;

import com.jhlabs.image.FlipFilter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import photoorganizer.formats.Entry;
import photoorganizer.formats.Exif;
import photoorganizer.formats.StrippedJpeg;

/**
 * Operator that flip and/or rotate the image if needed based on the photo EXIF
 * metadata.
 * 
 */
public class RotateIfNeededOp extends AbstractBufferedOp {
	
	private URL imageUrl;
	private Map<String, Integer> orientationCache = new HashMap<>();
	
    public void setImageURL(URL imageUrl) {
    	this.imageUrl = imageUrl;
    }

    public final void applyOp(BufferedImage src, BufferedImage dst) {
		int orientation = readOrientation(imageUrl);
		if (orientation == 2 || orientation == 6) {
			FlipFilter operation = new FlipFilter();
			operation.setOperation(4);
			operation.filter(src, dst);
		} else if (orientation == 4 || orientation == 8) {
			FlipFilter operation = new FlipFilter();
			operation.setOperation(5);
			operation.filter(src, dst);
		} else {
			// No rotation needed
			Graphics2D g = dst.createGraphics();
	        g.drawImage(src, 0, 0, null);
	        g.dispose();
		}
    }

	private int readOrientation(URL imageUrl) {
		try {
			long lastModified = imageUrl.openConnection().getLastModified();
			String cacheKey = imageUrl.toString() + "-" + lastModified;
			if (orientationCache.containsKey(cacheKey)) {
				return orientationCache.get(cacheKey);
			}
			InputStream in = imageUrl.openStream();
			StrippedJpeg jpeg = new StrippedJpeg(in);
			jpeg.read();
			Object info = jpeg.getImageInfo();
			if (info instanceof Exif) {
				// 0x112 is the EXIF orientation tag
				Entry orientation = ((Exif) info).getTagValue(0x112, true);
				if (orientation != null) {
					return (int) orientation.getValue(0);
				}
			}
		} catch (Exception ex) {
			System.err.println("Unable to read the orientation: " + ex.getMessage());
		}
		return 0;
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		int orientation = readOrientation(imageUrl);
		// Inverted width and height during the flip or rotation
		if (orientation == 2 || orientation == 6 || orientation == 4 || orientation == 8) {
			Dimension dim = new Dimension(src.getHeight(), src.getWidth());
			return new Rectangle(dim);
		} else {
			return super.getBounds2D(src);
		}
	}
}
