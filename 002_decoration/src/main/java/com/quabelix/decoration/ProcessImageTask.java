package com.quabelix.decoration;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;

import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;

/**
 * Task that loads, filters and saves one image
 */
public final class ProcessImageTask extends Task
{

	private DecorationSettings model;
	private URL sourceUrl;
	private Task currentTask;
	ResourceMap resources;

	/**
	 * A Task that executes all steps
	 * 1. load the image
	 * 2. process the image
	 * 3. save the image
	 */
	public ProcessImageTask(DecorationSettings model, URL sourceUrl) {
        // Call Task constructor.
		super(model.getAppContext().getApplication(), "ProcessImage");
        this.model = model;
        this.sourceUrl = sourceUrl;
        resources = model.getAppContext().getResourceMap(ProcessImageTask.class);
	}

	@Override
	protected Object doInBackground() {
		ImageEntry entry = model.getUrlEntry(sourceUrl);
		int totalSteps = model.getFilterList().getSize() + 2;
		// -------------------- Load
        ImageLoadTask loader = new ImageLoadTask(model, sourceUrl);
        loader.addPropertyChangeListener(new ProcessImageTask$LoadProgressListener(this, totalSteps));
        setProgress(0, 0, totalSteps); // start at step 0 of totalSteps
        setMessage(resources.getString("Loading") + " ...");
        
        currentTask = loader;
        loader.execute();
        while (!loader.isDone()) {
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        IIOImage iio = loader.getImage();
        if (isCancelled() || iio == null)
        	return null;
        entry.setImage(iio, -1);
        BufferedImage image = (BufferedImage) iio.getRenderedImage();
        // -------------------- Convert
        if (isCancelled())
        	return null;
        image = convertImage(entry, image);
        // -------------------- Save
        if (isCancelled() || image == null)
        	return null;
        saveImage(entry, image);
        
		return null;
	}
	
	private BufferedImage convertImage(ImageEntry entry, BufferedImage image) {
		int totalSteps = model.getFilterList().getSize() + 2;
        URL sourceUrl = entry.getUrl();
        // Filter the image
        FilterImageTask filtert = new FilterImageTask(model, image, sourceUrl);
        filtert.addPropertyChangeListener(new ProcessImageTask$ConvertProgressListener(this, totalSteps));
        currentTask = filtert;
        if (!isCancelled())
        	filtert.execute();
		while (!filtert.isDone() && !isCancelled()) {
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			return filtert.get();
		} catch (Exception e) {
			Logger.getLogger(ProcessImageTask.class.getName()).log(Level.SEVERE, null, e);
		}
		return null;
	}
	
	private void saveImage(ImageEntry entry, BufferedImage image) {
		int totalSteps = model.getFilterList().getSize() + 2;
        ImageSaveTask saver = new ImageSaveTask(model, entry, image);
		saver.addPropertyChangeListener(new ProcessImageTask$SaveProgressListener(this, totalSteps));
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
	}
	
	@Override
	protected void cancelled() {
		super.cancelled();
		if (currentTask != null && !currentTask.isDone())
			currentTask.cancel(false);
	}

}
