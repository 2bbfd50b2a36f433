/*
 * Turns or mirrors an image upright according to the Exif orientation read from the JPEG at
 * imageURL, which must be set before transform, applyOp or getBounds2D runs. transform and applyOp
 * choose the same FlipFilter operation for each orientation value. Any value outside 2..8,
 * including the 0 returned when reading fails, copies the image unchanged. getBounds2D swaps width
 * and height for orientations 5 to 8 so the destination fits the turned result. Orientation values
 * are cached per URL and last-modified time.
 */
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
import java.awt.Graphics2D;

/**
 * Rotate the image if needed following Exif data
 * Operator that flip and/or rotate the image if needed based on the photo EXIF
 * metadata.
 */
public class RotateIfNeededOp extends AbstractBufferedOp {
	
	/**
	 * Set only by transform. It is true when the last transform applied a flip or turn, and is
	 * read through isRotated.
	 */
	private boolean rotated;
	private URL imageURL;
	/**
	 * getOrientation fills this map with keys of the form url + "-" + lastModified, so a changed
	 * file gets a fresh read. Entries are never removed.
	 */
	private Map<String, Integer> cacheRotation = new HashMap<>();
	/**
	 * readOrientation looks values up here under the same key form as cacheRotation.
	 */
	private Map<String, Integer> orientationCache = new HashMap<>();
	/** The flips that set orientations 2 to 7 upright, 7 once transposed (6 is turned clockwise instead) */
	private static final int[] MIRROR_OPERATIONS = { FlipFilter.FLIP_H, FlipFilter.FLIP_180, FlipFilter.FLIP_V, FlipFilter.FLIP_HV,
			FlipFilter.FLIP_90CW, FlipFilter.FLIP_180 };
	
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
		// 6 and 8 are tested before the 2..7 range, so only 2, 3, 4, 5 and 7 reach the table
		// below.
		if (orientation == 6) {
			FlipFilter flipFilter = new FlipFilter();
			flipFilter.setOperation(FlipFilter.FLIP_90CW);
			flipFilter.filter(src, dst);
			rotated = true;
		} else if (orientation == 8) {
			FlipFilter flipFilter = new FlipFilter();
			flipFilter.setOperation(FlipFilter.FLIP_90CCW);
			flipFilter.filter(src, dst);
			rotated = true;
		} else if (orientation >= 2 && orientation <= 7) {
			// Mirrored (2, 4), upside down (3), transposed (5) or transposed and upside down (7)
			FlipFilter flipFilter = new FlipFilter();
			// The index is orientation minus 2. For example, 3 selects FLIP_180 and 5 selects
			// FLIP_HV.
			flipFilter.setOperation(MIRROR_OPERATIONS[orientation - 2]);
			// For 7, the source first goes through FLIP_HV into a new image, and FLIP_180 is then
			// applied from that image into dst.
			flipFilter.filter(orientation == 7 ? new FlipFilter(FlipFilter.FLIP_HV).filter(src, null) : src, dst);
			rotated = true;
		} else {
			GraphicsUtils.copyImage(src, dst);
		}
	}

	/**
	 * Opens one connection for the last-modified time and a stream only on a cache miss. Any
	 * exception, including a null url, is logged and yields 0, which callers treat as no rotation.
	 * A missing tag also gives 0 and is not cached, so the file is read again on the next call.
	 */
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
						// The first tag value is cast to Integer. Any other type throws
						// ClassCastException, which the catch turns into 0.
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
		if (orientation >= 5 && orientation <= 8) {
			// Example: a 4000x3000 image with orientation 6 reports bounds of 3000x4000 at the
			// origin.
			Dimension d = new Dimension(img.getHeight(), img.getWidth());
			return new Rectangle(d);
		} else {
			return super.getBounds2D(img);
		}
	}

	

    @Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
		// Makes the same choices as transform, except that rotated is not updated and the
		// orientation comes from readOrientation.
		int orientation = readOrientation(imageURL);
		if (orientation == 6) {
			FlipFilter operation = new FlipFilter();
			operation.setOperation(FlipFilter.FLIP_90CW);
			operation.filter(src, dst);
		} else if (orientation == 8) {
			FlipFilter operation = new FlipFilter();
			operation.setOperation(FlipFilter.FLIP_90CCW);
			operation.filter(src, dst);
		} else if (orientation >= 2 && orientation <= 7) {
			new FlipFilter(MIRROR_OPERATIONS[orientation - 2]).filter(orientation == 7 ? new FlipFilter(FlipFilter.FLIP_HV).filter(src, null) : src, dst);
		} else {
			// No rotation needed
			Graphics2D g = dst.createGraphics();
	        // Drawing src at the origin copies it when dst has the same size. A larger dst keeps
	        // its other pixels.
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
			try (InputStream in = imageUrl.openStream()) {
				StrippedJpeg jpeg = new StrippedJpeg(in);
				// Unlike getOrientation, this calls read() on the parsed JPEG before asking for
				// its image info.
				jpeg.read();
				Object info = jpeg.getImageInfo();
				if (info instanceof Exif) {
					// 0x112 is the EXIF orientation tag
					Entry orientation = ((Exif) info).getTagValue(0x112, true);
					if (orientation != null) {
						// 0x112 is the same tag number as 274 in getOrientation.
						return (int) orientation.getValue(0);
					}
				}
			}
		} catch (Exception ex) {
			// Failures go to standard error instead of LogManager, and 0 is returned.
			System.err.println("Unable to read the orientation: " + ex.getMessage());
		}
		return 0;
	}
}
