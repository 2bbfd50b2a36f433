package com.quabelix.decoration.filter;

import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;
import com.jhlabs.image.FlipFilter;

import java.awt.Dimension;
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
 * Rotate the image if needed following Exif data
 */
public class RotateIfNeededOp extends AbstractBufferedOp {
	
	private boolean rotated;
	private URL imageURL;
	private Map<String, Integer> cacheRotation = new HashMap<>();
	
	public RotateIfNeededOp() {
		super();
	}
	
	public void setImageURL(URL imageURL) {
		this.imageURL = imageURL;
	}

	@Override
	public void transform(BufferedImage src, BufferedImage dst) {
		rotated = false;
		int orientation = getOrientation(imageURL);
		if (orientation == 2 || orientation == 6) {
			FlipFilter flipFilter = new FlipFilter();
			flipFilter.setOperation(FlipFilter.FLIP_90CW);
			flipFilter.filter(src, dst);
			rotated = true;
		} else if (orientation == 4 || orientation == 8) {
			FlipFilter flipFilter = new FlipFilter();
			flipFilter.setOperation(FlipFilter.FLIP_90CCW);
			flipFilter.filter(src, dst);
			rotated = true;
		} else {
			GraphicsUtils.copyImage(src, dst);
		}
	}

	private int getOrientation(URL url) {
		try {
			long modifiedTime = url.openConnection().getLastModified();
			String cacheKey = url.toString() + "-" + modifiedTime;
			if (cacheRotation.containsKey(cacheKey)) {
				return cacheRotation.get(cacheKey);
			}
			try(final InputStream in = url.openStream()) {
				StrippedJpeg jpeg = new StrippedJpeg(in);
				if (jpeg.getImageInfo() instanceof Exif) {
					Exif exif = (Exif) jpeg.getImageInfo();
					// 274 is the Exif orientation tag
					Entry orientation = exif.getTagValue(274, true);
					if (orientation != null) {
						int orientationValue = (Integer) orientation.getValue(0);
						cacheRotation.put(cacheKey, orientationValue);
						return orientationValue;
					}
				}
			}
		} catch(Exception e) {
			LogManager.logError(e);
		}
		return 0;
	}
	
	public boolean isRotated() {
		return rotated;
	}
	
	@Override
	public Rectangle2D getBounds2D(BufferedImage img) {
		int orientation = getOrientation(imageURL);
		// Code for 90 and 270 rotation
		if (orientation == 2 || orientation == 6 || orientation == 4 || orientation == 8) {
			Dimension d = new Dimension(img.getHeight(), img.getWidth());
			Rectangle2D bounds = new Rectangle(d);
			return bounds;
		} else {
			return super.getBounds2D(img);
		}
	}

	
}
