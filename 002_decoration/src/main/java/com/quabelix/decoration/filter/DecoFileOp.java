package com.quabelix.decoration.filter;

import com.quabelix.decoration.XmlSettings;
import com.quabelix.decoration.component.RefreshableListModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Apply the filters of a user-defined decoration
 */
public class DecoFileOp extends AbstractBufferedOp {
	
	/** The decoration URL */
	private String decoUrl;
	/** The image URL */
	private String imageUrl;
	/** The filters list */
	private RefreshableListModel filters;

	public DecoFileOp() {
		super();
	}

	/**
	 * Set parameter values
	 */
	public void setDecoUrl(String decoUrl) {
		this.decoUrl = decoUrl;
		filters = null;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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
		BufferedImage srcRgba = src;
		
		BufferedImage dst1 = new BufferedImage((int) fullDim.getWidth(), (int) fullDim.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst1.createGraphics();
		g.drawImage(srcRgba, 0, 0, null);
		
		BufferedImage dst2 = new BufferedImage((int) fullDim.getWidth(), (int) fullDim.getHeight(), BufferedImage.TYPE_INT_ARGB);
		g = dst2.createGraphics();
		g.drawImage(dst1, 0, 0, null);

		// The two buffers are used alternately as source and destination of the filters
		for (int i = 0; i < filters.getSize(); i++) {
			ImageFilter filter = (ImageFilter) filters.getElementAt(i);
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
				DocumentBuilder builder = XmlSettings.newBuilder();
				Document settings = builder.getDOMImplementation().createDocument(null, "decoration", null);
				Element root = settings.getDocumentElement();
				StringTokenizer tokenizer = new StringTokenizer(deco, "|", false);
				while (tokenizer.hasMoreTokens()) {
					String name = tokenizer.nextToken();
					Element element = XmlSettings.buildFilterElement(name, settings);
					root.appendChild(element);
				}
				NodeList children = root.getElementsByTagName("filter");
				XmlSettings.addFiltersFromNodes(children, filters);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if ((filters == null) && (decoUrl != null) && !decoUrl.equals("")) {
			try {
				filters = new RefreshableListModel();
				XmlSettings.parseFilterList(decoUrl, filters);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		loadDecoration();
		if (filters == null) {
			return new Rectangle(src.getWidth(), src.getHeight());
		}
		Rectangle2D finalBounds;

		for (int i = 0; i < filters.getSize(); i++) {
			ImageFilter filter = (ImageFilter) filters.get(i);
			finalBounds = filter.getFilter().getBounds2D(src);
			int width = (int) finalBounds.getBounds().width;
			int height = (int) finalBounds.getBounds().height;
			if (width != src.getWidth() || height != src.getHeight()) {
				src = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
		}
		Rectangle dstBounds = new Rectangle(src.getWidth(), src.getHeight());
		return dstBounds;
	}
	
	private Dimension[] computeDimensions(BufferedImage src) {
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
			ImageFilter filter = (ImageFilter) filters.getElementAt(i);
			if (filter instanceof FileUrlListener) {
				((FileUrlListener) filter).setFileUrl(url);
			}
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
