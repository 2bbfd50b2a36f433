package com.quabelix.decoration.filter;

import com.quabelix.decoration.DecorationXml;
import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;

/**
 * A filter for deco Xml file
 *
 */
public class DecoFileOp extends AbstractBufferedOp {

	private String decoUrl;
	private String imageUrl;
	private RefreshableListModel<ImageFilter> filters;
	private boolean skipTextFilters;

	public void setDecoUrl(String decoUrl) {
		this.decoUrl = decoUrl;
		filters = null;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** Skip all text filters and add a PlainBorder to keep the same offset **/
	public void setSkipTextFilters(boolean skipTextFilters) {
		this.skipTextFilters = skipTextFilters;
	}

	@Override
	public void transform(BufferedImage src, BufferedImage destination) {
		loadDeco();
		if (filters == null) {  // When no deco is loaded
			GraphicsUtils.copyImage(src, destination);
			return;
		}
		Dimension[] dim = getFilteredDimensions(src);
		BufferedImage filteredImage = filter(src, dim[0], dim[1]);
		GraphicsUtils.copyImage(filteredImage, destination);
	}

	private void loadDeco() {
		if (filters == null) {
			if (StringUtils.isNotBlank(decoUrl)) { // Load the deco
				filters = new RefreshableListModel<ImageFilter>();
				DecorationXml.loadEffects(decoUrl, filters);

				if (skipTextFilters) {
					for (int i=filters.size()-1; i>=0; i--) {
						ImageFilter filter = filters.getElementAt(i);
						if (filter instanceof TextFilter) {
							// Replace TextFilter by PlainBorder with margin to avoid offset
							String margin = (String) filter.getParams().getOrDefault("Margin", "0");
							PlainBorderFilter border = new PlainBorderFilter();
							border.setParam("Thickness", margin);
							border.setParam("Color", "#00ffffff");
							filters.set(i, border);
						}
					}
				}
			}
		}
		updateFileLocation();
	}

	private void updateFileLocation() {
		if (filters == null)
			return;
		try {
			for (ImageFilter filter : filters) {
				if (filter instanceof FileLocationAware)
					((FileLocationAware) filter).setFileLocation(new URL(imageUrl));
			}
		} catch (Exception e) { LogManager.logError(e); }
	}

	public RefreshableListModel<ImageFilter> getFilters() {
		loadDeco();
		return filters;
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		loadDeco();
		if (filters == null) {  // When no deco is loaded
			return new Rectangle(src.getWidth(), src.getHeight());
		}
		BufferedImage fake = src;
		for (int i=0; i<filters.getSize(); i++) {
			ImageFilter filter = filters.get(i);
			Rectangle2D newSize = filter.getFilter().getBounds2D(fake);
			int newWidth = newSize.getBounds().width;
			int newHeight = newSize.getBounds().height;
			if (newWidth != fake.getWidth() || newHeight != fake.getHeight()) {
				fake = GraphicsUtils.createFakeImage(newWidth, newHeight);
			}
		}
		return new Rectangle(fake.getWidth(), fake.getHeight());
	}

	/** Apply all the filters on a rotating image with a max size and crop the final image to finalDim **/
	public BufferedImage filter(BufferedImage imageSource, Dimension finalDim, Dimension maxDestDim) {
		// We need to track the filtered dimension
		Rectangle srcDim = new Rectangle(0, 0, imageSource.getWidth(), imageSource.getHeight());
		Rectangle destDim = new Rectangle(0, 0, imageSource.getWidth(), imageSource.getHeight());
		int maxWidth = maxDestDim.width;
		int maxHeight = maxDestDim.height;
		int finalWidth = finalDim.width;
		int finalHeight = finalDim.height;

		int nb = filters.getSize();
		BufferedImage imageSrc = GraphicsUtils.createImage(maxWidth, maxHeight);
		GraphicsUtils.copyImage(imageSource, imageSrc);
		BufferedImage imageDest = GraphicsUtils.createImage(maxWidth, maxHeight);
		GraphicsUtils.copyImage(imageSrc, imageDest);
		for (int i=0; i<filters.getSize(); i++) {
			ImageFilter filter = filters.getElementAt(i);
			if (i % 2 == 0) {
				destDim = filter(srcDim, imageSrc, imageDest, filter);
			} else {
				srcDim = filter(destDim, imageDest, imageSrc, filter);
			}
		}
		// With an even number of filters the result ends in imageDest
		if (nb % 2 == 0) {
			imageSrc = imageDest;
		}
		if (maxWidth > finalWidth || maxHeight > finalHeight) {
			// Crop only if image was made bigger
			imageSrc = imageSrc.getSubimage(0, 0, finalWidth, finalHeight);
		}
		return imageSrc;
	}

	private Rectangle filter(Rectangle srcDim, BufferedImage srcImg, BufferedImage destImg, ImageFilter filter) {
		// Read the area produced by the previous filter
		BufferedImage srcSub = destImg.getSubimage((int) srcDim.x, (int) srcDim.y, (int) srcDim.width, (int) srcDim.height);
		// Original drawing is not done on the same part of the image as the source, we need to compute drawing area
		Rectangle2D destDim = filter.getFilter().getBounds2D(srcSub);
		Rectangle destBounds = new Rectangle((int) destDim.getX(), (int) destDim.getY(), (int) destDim.getWidth(), (int) destDim.getHeight());
		GraphicsUtils.clearImage(srcImg); // Clear the image that is drawn into
		BufferedImage destSub = srcImg.getSubimage(destBounds.x, destBounds.y, destBounds.width, destBounds.height);
		filter.getFilter().filter(srcSub, destSub);
		return destBounds;
	}

	public Dimension[] getFilteredDimensions(BufferedImage imageSource) {
		URL url = null;
		try {
			url = new URL(imageUrl);
		} catch (Exception e) { /* url stays null when the image url is invalid */ }
		BufferedImage fakeImage = imageSource;
		int width = imageSource.getWidth();
		int height = imageSource.getHeight();
		int destWidth = width;
		int destHeight = height;
		for (ImageFilter filter : filters) {
			if (filter instanceof FileLocationAware)
				((FileLocationAware) filter).setFileLocation(url);
			if (filter instanceof JHLabsFilter) // When need to know source image dimension
				((JHLabsFilter) filter).computePixels(fakeImage);
			Rectangle2D newSize = filter.getFilter().getBounds2D(fakeImage);
			width = (int) newSize.getWidth();
			height = (int) newSize.getHeight();
			destWidth = Math.max(destWidth, width);
			destHeight = Math.max(destHeight, height);
			fakeImage = GraphicsUtils.createFakeImage(width, height);
		}
		Dimension[] dim = new Dimension[2];
		dim[0] = new Dimension(width, height);
		dim[1] = new Dimension(destWidth, destHeight);
		return dim;
	}

}
