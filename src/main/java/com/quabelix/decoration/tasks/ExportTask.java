package com.quabelix.decoration.tasks;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.DecorationXml;
import com.quabelix.decoration.ImageInfo;
import com.quabelix.decoration.OutputSettings;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.io.IOUtils;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Pastel export: the current photo decorated with each given deco, one PNG per deco in a folder.
 * The images are written by ImageSaveTask, so they carry the watermark and count as processed.
 */
public final class ExportTask extends SwingWorker<List<File>, Void> {

	private final DecorationModel model;
	private final List<URL> decoUrls;
	private final File directory;
	private final boolean temporary;
	private final List<File> files = new ArrayList<>();

	/**
	 * @param temporary true for a cache folder (copy, drag, open): no overwrite prompt, files deleted on exit
	 */
	public ExportTask(DecorationModel model, List<URL> decoUrls, File directory, boolean temporary) {
		this.model = model;
		this.decoUrls = decoUrls;
		this.directory = directory;
		this.temporary = temporary;
	}

	@Override
	protected List<File> doInBackground() throws Exception {
		// Each deco's effects are rendered on the same original photo, not on the previous result.
		ImageInfo photo = model.getOriginalImage();
		for (URL deco : decoUrls) {
			File file = new File(directory, IOUtils.toFileName(photo.getDisplayName() + " - " + URLUtils.getDisplayName(deco)) + ".png");
			// A temporary export skips the prompt; otherwise a cancelled prompt or task stops the
			// whole export, and a refused overwrite skips only this deco.
			if (!temporary) {
				OutputSettings.WriteDecision decision = model.getFileNamer().resolveTarget(file, model);
				if (decision.isCancelled() || isCancelled()) {
					break;
				} else if (!decision.isOverwrite()) {
					continue;
				} else if (decision.isRenamed()) {
					file = decision.getTarget();
				}
			}
			RefreshableListModel<ImageFilter> filters = new RefreshableListModel<>();
			DecorationXml.loadEffects(deco.toString(), filters);
			FontPreviewTask renderTask = new FontPreviewTask(model, filters, photo.getImage(), model.getOriginalUrl());
			// run() works on this thread, so get() returns at once.
			renderTask.run();
			ImageSaveTask saveTask = new ImageSaveTask(model, photo, renderTask.get(), file, filters);
			saveTask.run();
			if (Boolean.TRUE.equals(saveTask.get())) {
				if (temporary) {
					file.deleteOnExit();
				}
				files.add(file);
			}
			// Based on files written, so skipped decos keep it lower: three decos all written give
			// 33, 66, 100. An empty list never reaches here.
			setProgress(100 * files.size() / decoUrls.size());
		}
		return files;
	}

	/**
	 * @return the files written so far
	 */
	public List<File> getFiles() {
		return files;
	}
}
