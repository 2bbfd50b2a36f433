/*
 * Writes one rendered image to disk on a background thread and reports success as a Boolean.
 * save() takes the output format from the target file's extension, or from the output settings if
 * there is none. It then picks an ImageIO writer and its parameters, flattens the image to an
 * opaque type where the format needs it, and resolves the target path and any conflict with an
 * existing file. For output other than JPEG it builds PNG-format text metadata, then applies the
 * license watermark and writes. The writer, image and photo fields are shared by these steps and
 * are dropped by release() in the finally block, and done() either aborts the writer after
 * cancellation or counts the image as processed.
 */
package com.quabelix.decoration.tasks;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.DecorationXml;
import com.quabelix.decoration.ImageInfo;
import com.quabelix.decoration.OutputSettings;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.TextOp;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.bmp.BMPImageWriteParam;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.SwingWorker;

public final class ImageSaveTask extends SwingWorker {

	/**
	 * This is set by save() and cleared by release(), and done() reads it to abort a cancelled
	 * write.
	 */
	private ImageWriter writer;
	/**
	 * This stays null when the writer matching the original reader is reused, so that writer's
	 * default parameters apply.
	 */
	private ImageWriteParam writeParam;
	private BufferedImage image;
	private DecorationModel application;
	private ImageInfo photo;
	/**
	 * Null means the name is built from the photo and the output settings. After save() this field
	 * holds the resolved target file.
	 */
	private File outputFile;
	private RefreshableListModel<ImageFilter> filters;

	public ImageSaveTask(DecorationModel application, ImageInfo photo, BufferedImage image) {
		this(application, photo, image, null);
	}

	public ImageSaveTask(DecorationModel application, ImageInfo photo, BufferedImage image, File file) {
		this(application, photo, image, file, application.getImageFilters());
	}

	/** @param filters the filters rendered on the image, written in its metadata */
	public ImageSaveTask(DecorationModel application, ImageInfo photo, BufferedImage image, File file, RefreshableListModel<ImageFilter> filters) {
		this.application = application;
		this.photo = photo;
		this.image = image;
		this.outputFile = file;
		this.filters = filters;
	}

	private Boolean save() {
		OutputSettings outputSettings = application.getFileNamer();
		OutputSettings.SaveFormat formatOption = outputSettings.getSaveFormat();
		firePropertyChange("message", "", application.getRscString("Saving") + "...");
		FileImageOutputStream imageOutput = null;
		try {
			ImageReader imageReader = null;
			String readerFormat = null;
			// Only AS_ORIGINAL needs the source reader; otherwise readerFormat stays null.
			if (formatOption == OutputSettings.SaveFormat.AS_ORIGINAL) {
				imageReader = photo.getReader();
				// Javax ImageIO is writing jpeg not jpg
				readerFormat = imageReader.getFormatName().toLowerCase();
				if (readerFormat.equals("jpeg")) {
					readerFormat = "jpg";
				}
			}

			// Determine the format to use
			String newFormat;
			// Only the extensions .jpg, .png and .bmp are recognised. Any other name falls back to
			// the format setting and gets that format's extension added further down.
			if (outputFile != null && outputFile.getName().toLowerCase().endsWith(".jpg")) {
				newFormat = "jpg";
			} else if (outputFile != null && outputFile.getName().toLowerCase().endsWith(".png")) {
				newFormat = "png";
			} else if (outputFile != null && outputFile.getName().toLowerCase().endsWith(".bmp")) {
				newFormat = "bmp";
			} else {
				if (formatOption == OutputSettings.SaveFormat.AS_ORIGINAL) {
					newFormat = imageReader.getFormatName();
					if (newFormat.equalsIgnoreCase("jpeg")) {
						newFormat = "jpg";
					} else if (ImageIO.getImageWriter(imageReader) == null) {
						newFormat = "png"; // No writer for the original format
					}
				} else if (formatOption == OutputSettings.SaveFormat.JPEG) {
					newFormat = "jpg";
				} else if (formatOption == OutputSettings.SaveFormat.BMP) {
					newFormat = "bmp";
				} else {
					newFormat = "png";
				}
			}
			// Same format as the original: use the writer matching the reader
			if (formatOption == OutputSettings.SaveFormat.AS_ORIGINAL && readerFormat.equals(newFormat)) {
				writer = ImageIO.getImageWriter(imageReader);
				if (readerFormat.equals("jpg")) {
					// The original's colour space decides whether the converted copy is grey or
					// 3-byte BGR.
					convertColorSpace(photo.getColorModel().getColorSpace());
				}
			} else {
				writer = ImageIO.getImageWritersBySuffix(newFormat).next();
				writeParam = writer.getDefaultWriteParam();
				if (writeParam instanceof JPEGImageWriteParam) {
					JPEGImageWriteParam jpegWriteParam = (JPEGImageWriteParam) writeParam;
					jpegWriteParam.setOptimizeHuffmanTables(true);
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					// Quality is stored as a percentage, so 85 becomes 0.85.
					writeParam.setCompressionQuality(application.getFileNamer().getOutputQuality() / 100f);
				}
				if (writeParam instanceof BMPImageWriteParam) {
					// Uncompressed BMP
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionType("BI_RGB");
				}
				if (newFormat.equals("jpg") || newFormat.equals("bmp")) {
					// These formats are written without alpha, so the image is flattened onto
					// white in 3-byte BGR.
					convertColorSpace(ColorSpace.getInstance(ColorSpace.CS_sRGB));
				}
			}
			writer.addIIOWriteProgressListener(new NoOpWriteProgressListener() {
				@Override
				public final void imageProgress(ImageWriter source, float progress) {
					// ImageIO reports progress as a percentage from 0 to 100, which passes
					// straight to the task's progress.
					setProgress((int) progress);
				}
			});
			// This is recorded before outputFile gets filled in, so conflict resolution runs only
			// for generated names.
			boolean fileSpecified = outputFile != null;
			if (outputFile != null && !outputFile.getName().toLowerCase().endsWith("." + newFormat)) {
				// For example, photo.tif saved as png becomes photo.tif.png.
				outputFile = new File(outputFile.getParentFile(), outputFile.getName() + "." + newFormat);
			} else if (outputFile == null) {
				// The whole name, extension included, goes through IOUtils.toFileName.
				String fileName = IOUtils.toFileName(photo.getDisplayName() + outputSettings.getOutputSuffix() + "." + newFormat);
				outputFile = new File(outputSettings.getOutputDir(), fileName);
			}
			if (!fileSpecified) {
				// A cancelled decision stops the worker. A decision not to overwrite reports 100%
				// and skips the file, and otherwise a renamed target may replace the generated
				// one.
				OutputSettings.WriteDecision decision = outputSettings.resolveTarget(outputFile, application);
				if (decision.isCancelled()) {
					cancel(true);
					return Boolean.FALSE;
				}
				if (!decision.isOverwrite()) {
					setProgress(100);
					return Boolean.FALSE;
				}
				if (decision.isRenamed()) {
					outputFile = decision.getTarget();
				}
			}
			if (outputFile.getParentFile() != null && !outputFile.getParentFile().exists()) {
				outputFile.getParentFile().mkdirs();
			}
			IIOMetadata metadata;
			// JPEG output gets no added metadata; every other format gets the PNG text entries.
			if (newFormat.equals("jpg")) {
				metadata = null;
			} else {
				metadata = createMetadata(writer, writeParam);
			}
			// The watermark is drawn on the final, possibly converted image just before writing.
			image = LicenseManager.getLicenseManager(application).applyWatermark(image);
			
			outputFile.delete(); // An overwritten file is not truncated by the stream
			imageOutput = new FileImageOutputStream(outputFile);
			writer.setOutput(imageOutput);
			IIOImage iioImage = new IIOImage(image, null, metadata);
			// A null writeParam makes the writer use its defaults.
			writer.write(null, iioImage, writeParam);
			imageOutput.flush();
			return Boolean.TRUE;
		} catch (IOException ex) {
			LogManager.logError(ex);
		} finally {
			release(imageOutput);
		}
		// Reached only after an IOException has been logged.
		return Boolean.FALSE;
	}

	private void convertColorSpace(ColorSpace colorSpace) {
		// Grey sources stay grey, and every other colour space becomes 3-byte BGR.
		int imageType = colorSpace.getType() == ColorSpace.TYPE_GRAY ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR;
		BufferedImage convertedImage = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
		Graphics2D g2d = convertedImage.createGraphics();
		// The target has no alpha, so the white fill shows through wherever the source is
		// transparent.
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2d.drawImage(image, 0, 0, null);
		g2d.dispose();
		image = convertedImage;
	}

	public final File getOutputFile() {
		return outputFile;
	}

	private IIOMetadata createMetadata(ImageWriter imageWriter, ImageWriteParam writeParam) {
		// The type of the current image, after any colour conversion, decides the default
		// metadata.
		ImageTypeSpecifier imageType = ImageTypeSpecifier.createFromRenderedImage(image);
		IIOMetadata metadata = imageWriter.getDefaultImageMetadata(imageType, writeParam);
		// The native PNG metadata format; the tEXt entries are merged into the writer's default
		// tree.
		String metadataFormat = "javax_imageio_png_1.0";
		IIOMetadataNode root = new IIOMetadataNode(metadataFormat);

		IIOMetadataNode textEntries = new IIOMetadataNode("tEXt");
		String website = "https://" + application.getRscString("Application.Website");
		addTextEntry(textEntries, "Software_Website", website);
		String softwareName = application.getRscString("Application.FullName");
		addTextEntry(textEntries, "Software_Name", softwareName);
		String softwareVersion = application.getRscString("Application.Version");
		addTextEntry(textEntries, "Software_Version", softwareVersion);
		String filters = DecorationXml.filtersToString(this.filters);
		addTextEntry(textEntries, "Software_Filters", filters);
		// The font is always stored in POSTER_FONT_LIGHT, and in POSTER_FONT only when
		// OverwriteFont is set.
		if ((application.getMode() == DecorationModel.AppMode.POSTER_FONT && application.getBoolParam("OverwriteFont"))
				|| application.getMode() == DecorationModel.AppMode.POSTER_FONT_LIGHT) {
			String font = FontUtils.encodeFont(TextOp.getOverwriteFont());
			addTextEntry(textEntries, "Software_Font", font);
		}
		if (application.getMode() == DecorationModel.AppMode.POSTER_FONT
				|| application.getMode() == DecorationModel.AppMode.POSTER_FONT_LIGHT) {
			// The text comes from the element of the first selected row, and is left out when
			// nothing is selected.
			int selectedRow = application.getImages().getFirstSelectedRow();
			if (selectedRow >= 0) {
				String text = application.getImages().getElementAt(selectedRow).toString();
				addTextEntry(textEntries, "Software_Text", text);
			}
		}
		root.appendChild(textEntries);
		// A writer whose metadata does not accept this format fails the merge, and the image is
		// then written without metadata.
		try {
			metadata.mergeTree(metadataFormat, root);
		} catch (Exception ex) {
			metadata = null;
		}
		return metadata;
	}

	private static void addTextEntry(IIOMetadataNode text, String keyword, String value) {
		IIOMetadataNode textEntry = new IIOMetadataNode("tEXtEntry");
		textEntry.setAttribute("keyword", keyword);
		textEntry.setAttribute("value", value);
		text.appendChild(textEntry);
	}

	private void release(ImageOutputStream str) {
		// Besides closing resources, release() nulls the image and photo fields so they are not
		// kept alive through the task.
		if (writer != null) {
			writer.dispose();
		}
		if (str != null) {
			try {
				str.close();
			} catch (IOException ex) {
				// Ignored while releasing
			}
		}
		photo = null;
		image = null;
		writer = null;
	}

	@Override
	protected final void done() {
		// Cancellation aborts the write. Any other ending, including a save that failed or was
		// skipped, counts as processed.
		if (isCancelled() && writer != null) {
			try {
				writer.abort();
			} catch (IllegalStateException busy) {
				// A JPEG writer writing on the task's thread refuses this thread: its write ends by itself
			}
		} else {
			LicenseManager.getLicenseManager(application).increaseProcessed();
		}
	}

	@Override
	protected final Object doInBackground() throws Exception {
		return save();
	}

	/**
	 * Gives empty bodies for every callback except writeAborted, which throws, so the anonymous
	 * listener in save() overrides only imageProgress.
	 */
	static class NoOpWriteProgressListener implements IIOWriteProgressListener {

		@Override
		public void imageStarted(ImageWriter source, int imageIndex) {
		}

		@Override
		public void imageProgress(ImageWriter source, float percentageDone) {
		}

		@Override
		public void imageComplete(ImageWriter source) {
		}

		@Override
		public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {
		}

		@Override
		public void thumbnailProgress(ImageWriter source, float percentageDone) {
		}

		@Override
		public void thumbnailComplete(ImageWriter source) {
		}

		@Override
		public void writeAborted(ImageWriter source) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
