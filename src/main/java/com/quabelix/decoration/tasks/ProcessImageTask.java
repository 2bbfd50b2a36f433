/*
 * Runs one image through three stages in a background SwingWorker: reading it from the source URL,
 * applying the model's filter list with a name filter prepended, and writing the result. Each
 * stage is its own worker, started from doInBackground and polled every 100 ms until done, and
 * currentTask holds the running one so done() can cancel it. Three listener classes map each
 * stage's 0 to 100 progress onto one shared scale, where loading takes one step, the filters take
 * one step each and saving takes one, and they pass the stages' messages through. The result is
 * false when the task is cancelled, no image comes out, or a rotation-only run left the photo
 * unturned.
 */
package com.quabelix.decoration.tasks;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.ImageInfo;
import com.quabelix.decoration.PosterFont;
import com.quabelix.decoration.component.ResourceBundleLoader;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.RotateIfNeededFilter;
import com.quabelix.decoration.filter.RotateIfNeededOp;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.swing.SwingWorker;

/**
 * Task that loads, filters and saves one image
 * Its result is TRUE when the file is written (in a rotation only run: when the photo is turned)
 */
public final class ProcessImageTask extends SwingWorker<Boolean, Void>
{

	private DecorationModel model;
	private URL sourceUrl;
	/**
	 * The stage worker started last; done() cancels it if this task was cancelled while that stage
	 * still runs.
	 */
	private SwingWorker<?, ?> currentTask;
	/**
	 * Package-private so the listener classes can read their Loading and Loaded texts.
	 */
	ResourceBundle resources;

	/**
	 * A Task that executes all steps
	 * 1. load the image
	 * 2. process the image
	 * 3. save the image
	 */
	public ProcessImageTask(DecorationModel model, URL sourceUrl) {
        this.model = model;
        this.sourceUrl = sourceUrl;
        // The bsaf-style resources/ProcessImageTask.properties, read without bsaf (it needs a display)
        resources = ResourceBundleLoader.loadBundle(ProcessImageTask.class.getPackageName() + ".resources.ProcessImageTask",
        		Locale.getDefault(), ProcessImageTask.class.getClassLoader());
	}

	@Override
	protected Boolean doInBackground() {
		ImageInfo entry = new ImageInfo(sourceUrl); // not the model's cached one, that would keep every image
		// One step for loading, one per filter in the model's list and one for saving; with three
		// filters this is 5, so each step is worth 20 percent.
		int totalSteps = model.getFilterList().getSize() + 2;
		// -------------------- Load
        ImageReadUtils loader = new ImageReadUtils(model, sourceUrl);
        loader.addPropertyChangeListener(new LoadProgressListener(this, totalSteps));
        setProgress(0); // start at step 0 of totalSteps
        setMessage(resources.getString("Loading") + " ...");
        
        currentTask = loader;
        loader.execute();
        // Polls instead of blocking; an interrupt is only printed and the wait goes on.
        while (!loader.isDone()) {
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        IIOImage iio = loader.getImage();
        // A cancelled task or a failed read ends with false before any filter runs.
        if (isCancelled() || iio == null)
        	return false;
        entry.readImage(iio, loader.getReader(), -1, true);
        // The cast throws ClassCastException if the reader produced a rendered image that is not a
        // BufferedImage.
        BufferedImage image = (BufferedImage) iio.getRenderedImage();
        // -------------------- Convert
        if (isCancelled())
        	return false;
        image = convertImage(entry, image);
        // -------------------- Save
        if (isCancelled() || image == null)
        	return false;
        // In a rotation-only run an unturned photo is not saved, so the result is false.
        if (!isRotatedIfRotationOnly())
        	return false;
        return saveImage(entry, image);
	}
	
	private BufferedImage convertImage(ImageInfo entry, BufferedImage image) {
		int totalSteps = model.getFilterList().getSize() + 2;
        URL sourceUrl = entry.getUrl();
        // Filter the image
        FontPreviewTask filterTask = new FontPreviewTask(model, PosterFont.prependNameFilter(model, model.getFilterList()), image, sourceUrl);
        filterTask.addPropertyChangeListener(new ConvertProgressListener(this, totalSteps));
        currentTask = filterTask;
        if (!isCancelled())
        	filterTask.execute();
		// Unlike the load wait, this loop also stops as soon as this task is cancelled.
		while (!filterTask.isDone() && !isCancelled()) {
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			// get() waits for the filter result; any exception, including CancellationException
			// from a cancelled filter worker, is logged and gives null.
			return filterTask.get();
		} catch (Exception e) {
			Logger.getLogger(ProcessImageTask.class.getName()).log(Level.SEVERE, null, e);
		}
		return null;
	}

	/** A run whose only filter is RotateIfNeededFilter writes the turned photos only */
	private boolean isRotatedIfRotationOnly() {
		// Only a list of exactly one filter counts; with zero or two filters, filter is null,
		// instanceof fails and the method returns true.
		ImageFilter filter = model.getFilterList().getSize() == 1 ? model.getFilterList().get(0) : null;
		return !(filter instanceof RotateIfNeededFilter) || ((RotateIfNeededOp) filter.getFilter()).isRotated();
	}
	
	private boolean saveImage(ImageInfo entry, BufferedImage image) {
		int totalSteps = model.getFilterList().getSize() + 2;
        ImageSaveTask saver = new ImageSaveTask(model, entry, image);
		saver.addPropertyChangeListener(new SaveProgressListener(this, totalSteps));
        currentTask = saver;
        if (!isCancelled())
        	saver.execute();
		while (!saver.isDone() && !isCancelled()) {
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
		try {
			// Boolean.TRUE.equals treats a null save result as false.
			return Boolean.TRUE.equals(saver.get());
		} catch (Exception e) {
			Logger.getLogger(ProcessImageTask.class.getName()).log(Level.SEVERE, null, e);
		}
		return false;
	}
	
	void setMessage(String message) {
		// An old value of null makes PropertyChangeSupport fire even when the same text repeats.
		firePropertyChange("message", null, message);
	}

	@Override
	protected void done() {
		// cancel(false) marks the running stage cancelled without interrupting its thread.
		if (isCancelled() && currentTask != null && !currentTask.isDone())
			currentTask.cancel(false);
		// Fired on every finish, cancelled or not, after any stage cancel.
		firePropertyChange("done", false, true);
	}

	static final class LoadProgressListener implements PropertyChangeListener {
		
		private int totalSteps;
		private ProcessImageTask task;
		
		LoadProgressListener(ProcessImageTask task, int totalSteps) {
			this.task = task;
			this.totalSteps = totalSteps;
		}
		
		public void propertyChange(PropertyChangeEvent e) {
			if ("progress".equals(e.getPropertyName())) {
				int value = (Integer) e.getNewValue();
				// Loading fills the first step: with totalSteps 5, sub-progress 50 gives 50 / 5 =
				// 10.
				task.setProgress(value / totalSteps);
				task.setMessage(task.resources.getString("Loading") + " ...");
			} else if ("done".equals(e.getPropertyName())) {
				// Sets the end of the load step, 100 / 5 = 20 for totalSteps 5.
				task.setProgress(100 / totalSteps);
				task.setMessage(task.resources.getString("Loaded"));
			}
		}
	}

	static final class ConvertProgressListener implements PropertyChangeListener {
		
		private int totalSteps;
		private ProcessImageTask task;
		
		ConvertProgressListener(ProcessImageTask task, int totalSteps) {
			this.task = task;
			this.totalSteps = totalSteps;
		}
		
		public void propertyChange(PropertyChangeEvent e) {
			if ("progress".equals(e.getPropertyName())) {
				int value = (Integer) e.getNewValue();
				// Filters fill the middle totalSteps - 2 steps after the load step: with
				// totalSteps 5, value 50 gives 20 + 50 * 3 / 5 = 50 and value 100 gives 80.
				int progress = 100 / totalSteps + value * (totalSteps - 2) / totalSteps;
				task.setProgress(progress);
			} else if ("message".equals(e.getPropertyName())) {
				String message = (String) e.getNewValue();
				task.setMessage(message);
			} else if ("done".equals(e.getPropertyName())) {
				// Integer division, so with totalSteps 3 the convert stage ends at 200 / 3 = 66.
				task.setProgress((totalSteps - 1) * 100 / totalSteps);
			}
		}
	}

	static final class SaveProgressListener implements PropertyChangeListener {
		
		private int totalSteps;
		private ProcessImageTask task;
		
		SaveProgressListener(ProcessImageTask task, int totalSteps) {
			this.task = task;
			this.totalSteps = totalSteps;
		}
		
		public void propertyChange(PropertyChangeEvent e) {
			if ("progress".equals(e.getPropertyName())) {
				int value = (Integer) e.getNewValue();
				// Saving fills the last step: with totalSteps 5, value 100 gives 80 + 20 = 100.
				task.setProgress((totalSteps - 1) * 100 / totalSteps + value / totalSteps);
			} else if ("message".equals(e.getPropertyName())) {
				String message = (String) e.getNewValue();
				task.setMessage(message);
			}
		}
	}

}
