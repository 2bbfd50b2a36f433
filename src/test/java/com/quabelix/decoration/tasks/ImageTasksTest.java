/*
 * Tests the preview task and the batch tasks against models built by model(), each with its own
 * home, effect list, output folder under the temporary directory and an ALWAYS overwrite policy.
 * Inputs are small 60x40 images written by image(). render() and process() start a task with
 * DecoFileTypes.runTask and wait on get(), and process() also flushes the EDT so done() has run
 * before processedCount() reads the count file. The written files are checked for name, format,
 * width, metadata, watermark pixels, gray type and rotation by EXIF.
 */
package com.quabelix.decoration.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.Decoration;
import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.DecorationXml;
import com.quabelix.decoration.OutputSettings;
import com.quabelix.decoration.OutputSettings.OverwritePolicy;
import com.quabelix.decoration.OutputSettings.SaveFormat;
import com.quabelix.decoration.component.ComponentPaths;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.filter.RotateIfNeededTest;
import com.quabelix.io.IOUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The image tasks: preview (FontPreviewTask) and the batch (BatchProcessTask, ProcessImageTask, ImageSaveTask) */
class ImageTasksTest {

	@TempDir
	Path dir;

	DecorationModel model(DecorationModel.AppMode mode, String effects) {
		// Set before the model is built, so its data directory and count file lie under the
		// temporary directory.
		System.setProperty("user.home", dir.resolve("home").toString());
		DecorationModel model = new DecorationModel(new Decoration(), mode);
		DecorationXml.loadEffects(effects, model.getImageFilters());
		model.getFileNamer().setOutputDir(dir.resolve("out").toString());
		// With ALWAYS, each process() call replaces out/<name> unless a test changes the policy.
		model.getFileNamer().setOverwritePolicy(OverwritePolicy.ALWAYS);
		return model;
	}

	static URL image(File file, String format, boolean noise) throws Exception {
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		// Seeded with 1, so the noise image is the same on every run; its detail makes the JPEG
		// size respond to the quality setting.
		Random random = new Random(1);
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 40; y++) {
				img.setRGB(x, y, noise ? random.nextInt() : 0x808080);
			}
		}
		ImageIO.write(img, format, file);
		return file.toURI().toURL();
	}

	static BufferedImage render(DecorationModel model, BufferedImage image, URL url, boolean selectedOnly) throws Exception {
		FontPreviewTask task = new FontPreviewTask(model, model.getImageFilters(), image, url, selectedOnly);
		DecoFileTypes.runTask(task, null);
		// get() waits for the task and returns the rendered image.
		return task.get();
	}

	static void process(DecorationModel model) throws Exception {
		BatchProcessTask task = new BatchProcessTask(model);
		DecoFileTypes.runTask(task, null);
		task.get();
		flush();
	}

	/** Let the tasks' events and done() (the licence count) reach the EDT, which SwingWorker delays a little */
	static void flush() throws Exception {
		// The sleep gives the worker time to post its events; the empty invokeAndWait returns only
		// after everything queued before it has run on the EDT.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { });
	}

	static String format(File file) throws Exception {
		// The format comes from the reader chosen for the file's bytes, not from its extension,
		// and is lowered so JPEG reads as "jpeg".
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			return reader.getFormatName().toLowerCase();
		}
	}

	static int processedCount(DecorationModel model) throws Exception {
		File count = new File(IOUtils.getDataDirectory(model), "processed.count");
		// A missing file counts as 0, so the tests compare the count before and after a run rather
		// than its absolute value.
		return count.exists() ? Integer.parseInt(Files.readString(count.toPath()).trim()) : 0;
	}

	@Test
	void previewRendersTheFiltersOnTheImageOrTheSplash() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION, "effects://PlainBorderFilter[Color=#ff0000;Thickness=10]|Invert");
		assertTrue(model.getOriginalUrl().toString().endsWith("com/quabelix/decoration/resources/Splash.jpg"));
		BufferedImage splash = model.getOriginalImage().getImage();
		BufferedImage rendered = render(model, splash, model.getOriginalUrl(), true);
		// A thickness of 10 adds 10 pixels on each side, so the width grows by 20.
		assertEquals(splash.getWidth() + 20, rendered.getWidth());
		// Pixel (2,2) lies in the border: red 0xff0000 inverted is 0x00ffff.
		assertEquals(0x00ffff, rendered.getRGB(2, 2) & 0xffffff); // red border, inverted

		URL url = image(dir.resolve("gray.png").toFile(), "png", false);
		model.setOriginalUrl(url);
		BufferedImage image = model.getOriginalImage().getImage();
		assertEquals(60, image.getWidth());
		// 60 plus two borders of 10 gives 80.
		assertEquals(80, render(model, image, url, true).getWidth());
		// Only the selected rows when asked (ApplyOnlySelected), all of them otherwise
		model.getImageFilters().setSelectedRows(new int[] { 1 });
		assertEquals(60, render(model, image, url, true).getWidth());
		assertEquals(80, render(model, image, url, false).getWidth());
	}

	@Test
	void batchWritesOneWatermarkedFilePerImageWithTheRenameSuffixFormatAndMetadata() throws Exception {
		File deco = dir.resolve("red frame.deco").toFile();
		// The .deco file's base name "red frame" fills %DECO% in the suffix "-%DECO%", which gives
		// out/a-red frame.png.
		Files.writeString(deco.toPath(), "<decoration><filter class=\"com.quabelix.decoration.filter.PlainBorderFilter\">"
				+ "<param name=\"Color\">#ff0000</param><param name=\"Thickness\">5</param></filter></decoration>");
		DecorationModel model = model(DecorationModel.AppMode.DECORATION, deco.toURI().toString());
		URL png = image(dir.resolve("a.png").toFile(), "png", false);
		model.getImages().addElement(png);
		model.getImages().addElement(image(dir.resolve("b.jpg").toFile(), "jpg", false));
		model.getFileNamer().setRenameSuffix("-%DECO%");
		int counted = processedCount(model);
		process(model);

		File a = dir.resolve("out/a-red frame.png").toFile();
		File b = dir.resolve("out/b-red frame.jpg").toFile();
		assertEquals("png", format(a));
		assertEquals("jpeg", format(b));
		// Each file keeps its source format, and a thickness of 5 makes 60 into 70.
		assertEquals(70, ImageIO.read(b).getWidth());
		assertEquals(counted + 2, processedCount(model));
		// The filter list is written into the png's metadata under Software_Filters.
		assertEquals(DecorationXml.filtersToString(model.getImageFilters()), ComponentPaths.getValue(a, "Software_Filters"));
		// The free licence's watermark: the file is the rendered image with text over its bottom
		BufferedImage expected = render(model, ImageIO.read(png), png, false);
		BufferedImage written = ImageIO.read(a);
		int changed = 0;
		for (int x = 0; x < 70; x++) {
			for (int y = 0; y < 50; y++) {
				changed += expected.getRGB(x, y) != written.getRGB(x, y) ? 1 : 0;
			}
		}
		assertTrue(changed > 20 && expected.getRGB(35, 2) == written.getRGB(35, 2), "watermark pixels: " + changed);

		// GIF keeps opaque pixels only: the watermark shows where the mirror fades out too
		DecorationXml.loadEffects("local://examples/3d/Black Mirror.deco", model.getImageFilters());
		model.getImages().clear();
		URL gif = image(dir.resolve("c.gif").toFile(), "gif", false);
		model.getImages().addElement(gif);
		process(model);
		expected = render(model, ImageIO.read(gif), gif, false);
		written = ImageIO.read(dir.resolve("out/c-Black Mirror.gif").toFile());
		int marked = 0;
		for (int x = 0; x < expected.getWidth(); x++) {
			for (int y = 0; y < expected.getHeight(); y++) {
				// ">>> 24" takes the alpha unsigned; a pixel counts when it is translucent in the
				// render but fully opaque in the written GIF.
				marked += expected.getRGB(x, y) >>> 24 < 255 && written.getRGB(x, y) >>> 24 == 255 ? 1 : 0;
			}
		}
		assertTrue(marked > 20, "watermark pixels over the mirror: " + marked);
	}

	@Test
	void saveFormatQualityAndOverwritePolicies() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION, "effects://PlainBorderFilter[Thickness=1]");
		OutputSettings output = model.getFileNamer();
		model.getImages().addElement(image(dir.resolve("n.png").toFile(), "png", true));
		List<String> formats = new ArrayList<>();
		for (SaveFormat format : List.of(SaveFormat.BMP, SaveFormat.PNG, SaveFormat.JPEG)) {
			output.setSaveFormat(format);
			process(model);
			// JPEG is written as .jpg, the other formats under their lower-case enum name, all
			// from the one n.png.
			formats.add(format(dir.resolve("out/n." + (format == SaveFormat.JPEG ? "jpg" : format.name().toLowerCase())).toFile()));
		}
		assertEquals(List.of("bmp", "png", "jpeg"), formats);

		File jpeg = dir.resolve("out/n.jpg").toFile();
		// The size at the quality used so far, kept for the two comparisons below.
		long highQuality = jpeg.length();
		output.setOutputQuality(10);
		output.setOverwritePolicy(OverwritePolicy.NEVER);
		int counted = processedCount(model);
		process(model);
		// NEVER leaves the file alone, so its size is unchanged although the quality is now 10.
		assertEquals(highQuality, jpeg.length());
		assertEquals(counted + 1, processedCount(model)); // a save task not cancelled counts, a skipped overwrite too
		output.setOverwritePolicy(OverwritePolicy.ALWAYS);
		process(model);
		// ALWAYS now rewrites it at quality 10, which is smaller for the noise image.
		assertTrue(jpeg.length() < highQuality, jpeg.length() + " < " + highQuality);
		output.setOverwritePolicy(OverwritePolicy.RENAME);
		process(model);
		// With RENAME and n.jpg present, the first run writes n-1.jpg and the second n-2.jpg.
		process(model);
		assertTrue(dir.resolve("out/n-1.jpg").toFile().exists() && dir.resolve("out/n-2.jpg").toFile().exists());
	}

	@Test
	void aGrayJpegIsSavedAsOriginalInGray() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION, "effects://PlainBorderFilter[Color=#ffffff;Thickness=5]");
		File gray = dir.resolve("g.jpg").toFile();
		// An all-black TYPE_BYTE_GRAY image; the white border of 5 makes it 70 wide and the saved
		// file must still read as gray.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_BYTE_GRAY), "jpg", gray);
		model.getImages().addElement(gray.toURI().toURL());
		process(model);
		BufferedImage written = ImageIO.read(dir.resolve("out/g.jpg").toFile());
		assertEquals(70, written.getWidth());
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, written.getType());
	}

	@Test
	void rotationOnlyRunTurnsTheJpegsOfTheOutputFolderByTheirExif() throws Exception {
		// Only RotateIfNeededFilter is loaded, and the photos are placed in the output folder
		// itself.
		DecorationModel model = model(DecorationModel.AppMode.DECORATION, "effects://RotateIfNeededFilter");
		File photos = dir.resolve("out").toFile();
		photos.mkdirs();
		// turned.jpg has EXIF orientation 6, and upright.jpg is a plain 60x40 JPEG without EXIF.
		Files.write(new File(photos, "turned.jpg").toPath(), RotateIfNeededTest.jpeg(6));
		image(new File(photos, "upright.jpg"), "jpg", false);
		List<Object> messages = new ArrayList<>();
		// The last message of each run is its summary: the first run finds both files new and
		// rotates one; the second finds none new and rotates nothing, so turned.jpg is not turned
		// twice.
		for (String expected : List.of("2 images found, 2 new, 1 rotated.", "2 images found, 0 new, 0 rotated.")) {
			BatchProcessTask task = new BatchProcessTask(model);
			// Collects only the "message" property changes; after flush() the last one is the
			// summary.
			task.addPropertyChangeListener(event -> {
				if ("message".equals(event.getPropertyName())) {
					messages.add(event.getNewValue());
				}
			});
			DecoFileTypes.runTask(task, null);
			task.get();
			flush();
			assertEquals(expected, messages.get(messages.size() - 1));
		}
		// Orientation 6 turned the 60x40 photo into 40x60.
		assertEquals(40, ImageIO.read(new File(photos, "turned.jpg")).getWidth());
		assertEquals(60, ImageIO.read(new File(photos, "upright.jpg")).getWidth());
	}
}
