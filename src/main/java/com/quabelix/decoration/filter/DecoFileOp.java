package com.quabelix.decoration.filter;

import com.quabelix.decoration.DecorationXml;
import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A filter for deco Xml file
 * Apply the filters of a user-defined decoration
 *
 */
public class DecoFileOp extends AbstractBufferedOp {

	/** The decoration URL */
	private String decoUrl;
	/** The image URL */
	private String imageUrl;
	/** The filters list */
	private RefreshableListModel<ImageFilter> filters;
	/**
	 * Read only while the deco loads. A change takes effect after setDecoUrl discards the cached
	 * list.
	 */
	private boolean skipTextFilters;

	public void setDecoUrl(String decoUrl) {
		this.decoUrl = decoUrl;
		// Dropping the cached list forces a reload on next use.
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
		// Loads the deco, sizes the working buffers from the filter chain, then copies the cropped
		// result into destination.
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
				// Text filters are swapped out before this list is assigned to the field.
				RefreshableListModel<ImageFilter> filters = new RefreshableListModel<ImageFilter>(); // filled before other renders see it
				DecorationXml.loadEffects(decoUrl, filters);

				if (skipTextFilters) {
					// set keeps the list length and order, so each later filter still gets the
					// input size the text filter would have produced.
					for (int i=filters.size()-1; i>=0; i--) {
						ImageFilter filter = filters.getElementAt(i);
						if (filter instanceof TextFilter) {
							// Replace TextFilter by PlainBorder with margin to avoid offset
							String margin = filter.getParams().getOrDefault("Margin", "0");
							PlainBorderFilter border = new PlainBorderFilter();
							border.setParam("Thickness", margin);
							border.setParam("Color", "#00ffffff");
							filters.set(i, border);
						}
					}
				}
				this.filters = filters;
			}
		}
		// Runs on every call, even with a cached list, so nested filters pick up an image URL
		// changed since loading.
		updateFileLocation();
	}

	private void updateFileLocation() {
		if (filters == null)
			return;
		// A null or malformed imageUrl throws on the first FileLocationAware filter. The error is
		// logged and the remaining filters are not updated.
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
		// Chains the bounds of every filter, feeding each one a blank image of the previous size.
		// Example: 100x80 cropped by 10 on each side gives 80x60 as the next input. The result is
		// always anchored at 0,0.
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
			// The blank image is recreated only when the size changes.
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
		// srcDim and destDim track the area each step has written inside the larger buffers.
		Rectangle destDim = new Rectangle(0, 0, imageSource.getWidth(), imageSource.getHeight());
		int maxWidth = maxDestDim.width;
		int maxHeight = maxDestDim.height;
		int finalWidth = finalDim.width;
		int finalHeight = finalDim.height;

		int nb = filters.getSize();
		// Both buffers take the largest intermediate size from getFilteredDimensions, so every
		// step's output fits.
		BufferedImage imageSrc = GraphicsUtils.createImage(maxWidth, maxHeight);
		GraphicsUtils.copyImage(imageSource, imageSrc);
		BufferedImage imageDest = GraphicsUtils.createImage(maxWidth, maxHeight);
		GraphicsUtils.copyImage(imageSrc, imageDest);
		for (int i=0; i<filters.getSize(); i++) {
			ImageFilter filter = filters.getElementAt(i);
			// Even steps read imageDest and write imageSrc; odd steps do the reverse. Both start
			// as copies of the source, so step 0 reads the original.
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
		// Example: a chain that grows 100x100 to 140x140 and ends at 90x90 uses 140x140 buffers,
		// and the result is cut to 90x90.
		if (maxWidth > finalWidth || maxHeight > finalHeight) {
			// Crop only if image was made bigger
			imageSrc = imageSrc.getSubimage(0, 0, finalWidth, finalHeight);
		}
		return imageSrc;
	}

	/**
	 * srcImg is the buffer written and destImg the one read, at srcDim. The write area comes from
	 * getBounds2D and may have a non-zero origin.
	 */
	private Rectangle filter(Rectangle srcDim, BufferedImage srcImg, BufferedImage destImg, ImageFilter filter) {
		// Read the area produced by the previous filter
		BufferedImage srcSub = destImg.getSubimage(srcDim.x, srcDim.y, srcDim.width, srcDim.height);
		// Original drawing is not done on the same part of the image as the source, we need to compute drawing area
		Rectangle2D destDim = filter.getFilter().getBounds2D(srcSub);
		// The casts truncate fractional bounds toward zero.
		Rectangle destBounds = new Rectangle((int) destDim.getX(), (int) destDim.getY(), (int) destDim.getWidth(), (int) destDim.getHeight());
		// The whole buffer is cleared, so output from two steps earlier cannot show outside the
		// new area.
		GraphicsUtils.clearImage(srcImg); // Clear the image that is drawn into
		BufferedImage destSub = srcImg.getSubimage(destBounds.x, destBounds.y, destBounds.width, destBounds.height);
		filter.getFilter().filter(srcSub, destSub);
		return destBounds;
	}

	/**
	 * Returns the final size and, second, the largest size seen along the chain, including the
	 * input. Example: 100x100 → 140x140 → 90x90 gives [90x90, 140x140]. An empty list returns the
	 * input size twice. filters must be loaded, because a null list throws.
	 */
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
			// Pixel data must be computed before getBounds2D can report this filter's size.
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


	public DecoFileOp() {
		super();
	}

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dst) {
		loadDecoration();
		if (filters == null) {
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, null);
			g.dispose();
			return;
		}
		Dimension[] dimensions = computeDimensions(src);
		Dimension scaledDim = dimensions[0];
		Dimension fullDim = dimensions[1];
		Rectangle imageBounds = new Rectangle(0, 0, src.getWidth(), src.getHeight());
		Rectangle maskBounds = new Rectangle(0, 0, src.getWidth(), src.getHeight());
		
		// Both buffers take the largest intermediate size, so every step's output fits.
		BufferedImage dst1 = new BufferedImage((int) fullDim.getWidth(), (int) fullDim.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst1.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.dispose();
		
		BufferedImage dst2 = new BufferedImage((int) fullDim.getWidth(), (int) fullDim.getHeight(), BufferedImage.TYPE_INT_ARGB);
		g = dst2.createGraphics();
		g.drawImage(dst1, 0, 0, null);
		g.dispose();

		// The two buffers are used alternately as source and destination of the filters
		for (int i = 0; i < filters.getSize(); i++) {
			ImageFilter filter = filters.getElementAt(i);
			// Even steps read dst2 at imageBounds and write dst1 at maskBounds; odd steps do the
			// reverse. The result ends in dst1 after an odd count and in dst2 after an even one.
			if (i % 2 == 0) {
				BufferedImage tmpSrc = dst2.getSubimage(imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
				Rectangle2D finalBounds = filter.getFilter().getBounds2D(tmpSrc);
				maskBounds = new Rectangle((int) finalBounds.getX(), (int) finalBounds.getY(), (int) finalBounds.getWidth(), (int) finalBounds.getHeight());
				BufferedImage tmpDst = dst1.getSubimage(maskBounds.x, maskBounds.y, maskBounds.width, maskBounds.height);
				g = tmpDst.createGraphics();
				// Clear the target area with transparent pixels
				g.setBackground(new Color(255, 255, 255, 0));
				g.clearRect(0, 0, maskBounds.width, maskBounds.height);
				g.dispose();
				filter.getFilter().filter(tmpSrc, tmpDst);
			} else {
				BufferedImage tmpSrc = dst1.getSubimage(maskBounds.x, maskBounds.y, maskBounds.width, maskBounds.height);
				Rectangle2D finalBounds = filter.getFilter().getBounds2D(tmpSrc);
				imageBounds = new Rectangle((int) finalBounds.getX(), (int) finalBounds.getY(), (int) finalBounds.getWidth(), (int) finalBounds.getHeight());
				BufferedImage tmpDst = dst2.getSubimage(imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
				g = tmpDst.createGraphics();
				// Clear the target area with transparent pixels
				g.setBackground(new Color(255, 255, 255, 0));
				g.clearRect(0, 0, imageBounds.width, imageBounds.height);
				g.dispose();
				filter.getFilter().filter(tmpSrc, tmpDst);
			}
		}
		// Copy the final image to dst
		BufferedImage resized;
		if (filters.getSize() % 2 == 0) {
			resized = dst2;
		} else {
			resized = dst1;
		}
		// Crops only when some step grew the image beyond the final size.
		if (fullDim.getWidth() > scaledDim.getWidth() || fullDim.getHeight() > scaledDim.getHeight()) {
			// Crop the image to the final size
			resized = resized.getSubimage(0, 0, (int) scaledDim.getWidth(), (int) scaledDim.getHeight());
		}
		g = dst.createGraphics();
		g.drawImage(resized, 0, 0, null);
		g.dispose();
	}

	/**
	 * Load the filter list depending on the configured source,
	 * either from the given effects or from the decoration URL.
	 */
	private void loadDecoration() {
		if ((filters == null) && (decoUrl != null) && decoUrl.startsWith("effects://")) {
			try {
				filters = new RefreshableListModel();
				String deco = decoUrl;
				if (deco.startsWith("effects://")) {
					deco = deco.substring("effects://".length());
				}
				DocumentBuilder builder = DecorationXml.newDocumentBuilder();
				Document settings = builder.getDOMImplementation().createDocument(null, "decoration", null);
				Element root = settings.getDocumentElement();
				StringTokenizer tokenizer = new StringTokenizer(deco, "|", false);
				while (tokenizer.hasMoreTokens()) {
					String name = tokenizer.nextToken();
					Element element = DecorationXml.buildFilterElement(name, settings);
					root.appendChild(element);
				}
				NodeList children = root.getElementsByTagName("filter");
				DecorationXml.addFiltersFromNodes(children, filters);
			} catch (Exception ex) {
				ex.printStackTrace();
				filters = null; // Not kept empty: the effects are read again next time
			}
		} else if ((filters == null) && (decoUrl != null) && !decoUrl.equals("")) {
			try {
				filters = new RefreshableListModel();
				DecorationXml.loadEffects(decoUrl, filters);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private Dimension[] computeDimensions(BufferedImage src) {
		// A null or malformed imageUrl leaves url null, which is passed to the filters as no
		// location.
		URL url = null;
		try {
			url = new URL(imageUrl);
		} catch (Exception ex) {
		}
		int scaledWidth = src.getWidth();
		int scaledHeight = src.getHeight();
		int maxWidth = scaledWidth;
		int maxHeight = scaledHeight;
		for (int i = 0; i < filters.getSize(); i++) {
			ImageFilter filter = filters.getElementAt(i);
			if (filter instanceof FileLocationAware) {
				((FileLocationAware) filter).setFileLocation(url);
			}
			// Each step is measured against a blank image of the previous step's size. Reassigning
			// src does not touch the caller's image.
			Rectangle2D finalBounds = filter.getFilter().getBounds2D(src);
			scaledWidth = (int) finalBounds.getWidth();
			scaledHeight = (int) finalBounds.getHeight();
			maxWidth = Math.max(maxWidth, scaledWidth);
			maxHeight = Math.max(maxHeight, scaledHeight);
			src = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
		}
		Dimension[] dimensions = new Dimension[2];
		dimensions[0] = new Dimension(scaledWidth, scaledHeight);
		dimensions[1] = new Dimension(maxWidth, maxHeight);
		return dimensions;
	}
}
