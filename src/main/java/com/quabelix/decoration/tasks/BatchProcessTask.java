/*
 * Runs the current image list through one ProcessImageTask per image on a background thread,
 * reporting one overall percentage and a message for each file. In rotation-only mode it first
 * rebuilds the image list by recursively scanning the output directory for JPEG files that are not
 * yet in a list of processed URLs kept in the data directory. It then adds each processed URL to
 * that list and writes the list back at the end, together with a summary message. The counters are
 * shared by scanDirectory and processImages and are reset before each scan. When the worker
 * finishes, done() clears the row selection and saves the settings.
 */
package com.quabelix.decoration.tasks;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.io.GenericFileFilter;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

public class BatchProcessTask extends SwingWorker<Object, ProcessImageTask> {

	/**
	 * Holds the most recent per-image task, which is also the value doInBackground returns.
	 */
	private ProcessImageTask imageTask;
	private DecorationModel application;
	private List<String> processedUrls;
	/**
	 * These are the scan and summary counters: folders visited, JPEG files found, files not yet in
	 * the processed list, and tasks whose result was true.
	 */
	private int dirCount, fileCount, newCount, rotatedCount;

	public BatchProcessTask(DecorationModel application) {
		this.application = application;
	}

	private ProcessImageTask processImages() throws Exception {
		if (isRotationOnly()) {
			processedUrls = new ArrayList<>();
			try {
				// A missing file leaves the list empty, so every scanned file counts as new.
				File f = new File(IOUtils.getDataDirectory(application), "yupright-processed-photos.txt");
				if (f.exists()) {
					processedUrls = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				LogManager.logError(e);
			}
			// The list is replaced by the scan results, so only files not yet processed get
			// queued.
			application.getImages().clear();
			dirCount = 0;
			fileCount = 0;
			newCount = 0;
			rotatedCount = 0;
			scanDirectory(application.getFileNamer().getOutputDir());
		}
		RefreshableListModel<URL> photoList = application.getImages();
		int imageCount = photoList.getSize();
		// The size is read once, before the loop. Cancellation is checked before each image, so
		// the image already running is not interrupted.
		for (int i = 0; i < imageCount && !isCancelled(); i++) {
			final int count = i;
			final URL url = photoList.getElementAt(count);
			if (application.getMode() == DecorationModel.AppMode.POSTER_FONT
					|| application.getMode() == DecorationModel.AppMode.POSTER_FONT_LIGHT) {
				// In poster modes ImageSaveTask takes the metadata text from the first selected
				// row, so the current image has to be the only selected row.
				photoList.setSelectedRows(new int[]{ count }); // Mono selection
			}
			String fileName = URLUtils.getDisplayName(url);
			// Long names keep their last 27 characters behind an ellipsis, so a 40-character name
			// is shown as 30 characters.
			if (fileName.length() > 30) {
				fileName = "..." + fileName.substring(fileName.length() - 27);
			}
			firePropertyChange("message", "",
					"(" + (count + 1) + " / " + imageCount + ") " + fileName);
			setProgress(count * 100 / imageCount);
			final ProcessImageTask task = imageTask = new ProcessImageTask(application, url);
			imageTask.addPropertyChangeListener((PropertyChangeEvent evt) -> {
				if ("progress".equals(evt.getPropertyName())) {
					int imageProgress = (Integer) evt.getNewValue();
					// Each image owns an equal slice of the total. With 4 images, image index 2 at
					// 50% gives 200/4 + 50/4 = 50 + 12 = 62.
					setProgress((count * 100 / imageCount) + (imageProgress / imageCount));
				} else if ("done".equals(evt.getPropertyName())) {
					setProgress(count * 100 / imageCount);
					try {
						if (Boolean.TRUE.equals(task.get())) { // this image's task, not the next one's
							firePropertyChange("filedone", null, url);
						}
					} catch (Exception ex) {
						LogManager.logError(ex);
					}
				}
			});
			publish(imageTask);
			DecoFileTypes.runTask(imageTask, this);
			if (isRotationOnly()) {
				processedUrls.add(url.toExternalForm());
				// get() waits for this image's result, and a true result counts as a rotation.
				if (imageTask.get()) {
					rotatedCount++;
				}
			}
		}
		if (isRotationOnly()) {
			try {
				// The whole list, old entries plus this run's, replaces the file.
				Files.write(new File(IOUtils.getDataDirectory(application), "yupright-processed-photos.txt").toPath(),
						processedUrls, StandardCharsets.UTF_8);
			} catch (IOException e) {
				LogManager.logError(e);
			}
			firePropertyChange("message", "", fileCount + " images found, " + newCount + " new, " + rotatedCount + " rotated.");
		}
		return imageTask;
	}

	/**
	 * The filter test compares only the class's simple name.
	 */
	private boolean isRotationOnly() {
		// YupRight mode, or the rotate-if-needed filter as the only filter
		return application.getMode() == DecorationModel.AppMode.YUPRIGHT
				|| (application.getImageFilters().getSize() == 1
				&& application.getImageFilters().get(0).getClass().getSimpleName().equals("RotateIfNeededFilter"));
	}

	private void scanDirectory(File f) throws Exception {
		// Missing paths and plain files end the recursion.
		if (!f.exists() || !f.isDirectory()) {
			return;
		}
		dirCount++;
		File[] images = f.listFiles(new GenericFileFilter("JPEG Images", DecoFileTypes.JPEG_EXTENSIONS));
		if (images == null) {
			return; // A folder that cannot be read
		}
		for (File imageFile : images) {
			if (imageFile.isDirectory()) {
				// The progress message is shown before descending into the subfolder, using the
				// count found so far.
				firePropertyChange("message", "", String.format(
						application.getRscString("foundPhotosMessage"), newCount, dirCount));
				scanDirectory(imageFile);
			} else {
				URL url = imageFile.toURI().toURL();
				fileCount++;
				// Files are matched by their external URL form, with a linear search through the
				// stored list.
				if (!processedUrls.contains(url.toExternalForm())) {
					newCount++;
					application.getImages().addElement(url);
					firePropertyChange("message", "", String.format(
							application.getRscString("foundPhotosMessage"), newCount, dirCount));
				}
			}
		}
	}

	@Override
	protected void done() {
		application.getImages().setSelectedRows(null); // Every row again, as the settings save them
		application.saveSettings();
	}

	@Override
	protected Object doInBackground() throws Exception {
		// Returns the last task started, or null when no image was processed.
		return processImages();
	}
}
