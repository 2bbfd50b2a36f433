package com.quabelix.decoration.tasks;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.filter.FileLocationAware;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.JHLabsFilter;
import com.quabelix.ui.components.RefreshableListModel;
import com.jhlabs.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Task that applies a filter list to an image
 */
public class FontPreviewTask extends SwingWorker<BufferedImage, Void> {

	private List<ImageFilter> filters;
	private BufferedImage source;
	private URL sourceUrl;

	public FontPreviewTask(DecorationModel model, RefreshableListModel<ImageFilter> filters, BufferedImage source,
			URL sourceUrl) {
		this(model, filters, source, sourceUrl, false);
	}

	/**
	 * @param selectedOnly apply only the rows selected in the list model (ApplyOnlySelected,
	 *            ApplyAllButSelected), all of them when none is
	 */
	public FontPreviewTask(DecorationModel model, RefreshableListModel<ImageFilter> filters, BufferedImage source,
			URL sourceUrl, boolean selectedOnly) {
		this.source = source;
		this.sourceUrl = sourceUrl;
		// A copy: the list may change while the task runs
		this.filters = selectedOnly ? filters.toList() : Collections.list(filters.elements());
	}

	@Override
	protected BufferedImage doInBackground() {
		// The filters take 4 band ARGB images (a JPEG is read as 3 bands, a GIF as indexed, ...)
		BufferedImage image = ImageUtils.convertImageToARGB(source);
		// Cancelling stops between filters and returns the image filtered so far.
		for (int i = 0; i < filters.size() && !isCancelled(); i++) {
			ImageFilter filter = filters.get(i);
			// The location and pixels are handed to the filter before its op is taken and run.
			if (filter instanceof FileLocationAware) {
				((FileLocationAware) filter).setFileLocation(sourceUrl);
			}
			if (filter instanceof JHLabsFilter) {
				((JHLabsFilter) filter).computePixels(image);
			}
			// A null destination makes the op create the result image.
			image = filter.getFilter().filter(image, null);
			// Three filters give 33, 66, 100; with no filters the ARGB copy is returned with no
			// progress event.
			setProgress((i + 1) * 100 / filters.size());
		}
		return image;
	}

	@Override
	protected void done() {
		// Fired after the result is available from get(), for listeners of this task.
		firePropertyChange("done", false, true);
	}
}
