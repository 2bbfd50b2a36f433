package com.quabelix.decoration.tasks;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.io.LogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.SwingWorker;

/**
 * Task that reads an image with its metadata and keeps the reader, whose format
 * the image is saved in again
 */
public class ImageReadUtils extends SwingWorker<IIOImage, Void> {

	private URL url;
	private IIOImage image;
	private ImageReader reader;

	public ImageReadUtils(DecorationModel model, URL url) {
		this.url = url;
	}

	/** The reader of the image's format (pointing at the image stream) */
	public static ImageReader getImageReader(URL url) throws IOException {
		ImageInputStream iis;
		try (InputStream in = url.openStream()) {
			// The whole image is read into memory, so the URL stream can close here while the
			// reader keeps reading from the copy.
			iis = ImageIO.createImageInputStream(new ByteArrayInputStream(in.readAllBytes()));
		}
		Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
		if (!readers.hasNext()) {
			throw new IOException("No image reader for " + url);
		}
		// The first reader that recognizes the data is used; its format decides how the image is
		// saved again.
		ImageReader reader = readers.next();
		reader.setInput(iis);
		return reader;
	}

	/** Read the first image with its metadata and thumbnails */
	public static IIOImage readImage(ImageReader reader, ImageReadParam param) throws IOException {
		// Index 0: only the first image of a multi-image file.
		return reader.readAll(0, param);
	}

	public IIOImage getImage() {
		return image;
	}

	public ImageReader getReader() {
		return reader;
	}

	@Override
	protected IIOImage doInBackground() {
		try {
			reader = getImageReader(url);
			image = readImage(reader, null);
		} catch (Exception ex) {
			// On failure the result is null, while the reader may still be set if only the read
			// failed.
			LogManager.logInfo("Cannot read the image: " + url);
			LogManager.logError(ex);
		}
		return image;
	}

	@Override
	protected void done() {
		firePropertyChange("done", false, true);
	}
}
