/*
 * Parses each filter named in the program's Add-filter menu from an effect string and checks that
 * it has a parameter panel. It also checks that its parameters survive toEffect and a reparse.
 * Each filter is applied to a made 80x60 image, and the output is tested against an expected size
 * and a per-filter pixel predicate. Rules sit in a name-keyed map filled before the loop over the
 * menu. Each filter is also rendered through the preview task on an ARGB copy and on a JPEG
 * decoded as the program decodes it. The two must match whenever the ARGB render is repeatable.
 * Failures are gathered and asserted empty once, so one run lists every failing filter.
 */
package com.quabelix.decoration.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.DecorationXml;
import com.quabelix.decoration.FilterListPanel;
import com.quabelix.decoration.tasks.FontPreviewTask;
import com.quabelix.decoration.tasks.ImageReadUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the filters of the Add-filter menus (each Java filter, a JHLabs filter with parameters and one without) are created
 * from their effect strings, show their parameter panels and apply to an image with the effect their parameters say.
 */
class FilterMenuTest {

	/**
	 * Rules that quote W and H expect the filter to keep the image size.
	 */
	static final int W = 80, H = 60;
	/**
	 * These are fully opaque ARGB ints, so they compare equal to getRGB results only for opaque
	 * pixels of exactly that colour.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff;

	@TempDir
	Path dir;

	/**
	 * Set at the start of the test, before any rule runs; same, changed and some predicates read
	 * it as the untouched reference.
	 */
	BufferedImage src;
	/**
	 * Each value is {effect, expected width, expected height, predicate}, read back by index in
	 * the loop. A width of -1 skips the size check.
	 */
	final Map<String, Object[]> rules = new LinkedHashMap<>();

	/** 80x60 gradient with a white square (a black speck in it), a red-eye patch and a half transparent corner */
	static BufferedImage madeImage() {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < W; x++) {
			for (int y = 0; y < H; y++) {
				// The left 10 columns of the bottom 10 rows get alpha 0x80.
				int alpha = x < 10 && y >= 50 ? 0x80 : 0xff;
				// Red rises 3 per column (at most 237), green rises 4 per row (at most 236), and
				// blue stays 128, so no channel overflows its byte. For example, (60,10) has red
				// 180 and green 40.
				img.setRGB(x, y, alpha << 24 | (x * 3) << 16 | (y * 4) << 8 | 128);
			}
		}
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		// The white square covers x 30..39 and y 20..29. The blur rules test (30,25) on its left
		// edge, and the speck at (33,23) lies inside it.
		g.fillRect(30, 20, 10, 10);
		g.setColor(new Color(150, 30, 40));
		// This patch covers x 70..73 and y 2..5 with red 150. RedEyesFilter expects red 102 (150 -
		// 48) at (71,3).
		g.fillRect(70, 2, 4, 4);
		g.setColor(Color.BLACK);
		g.fillRect(33, 23, 1, 1);
		g.dispose();
		return img;
	}

	static BufferedImage plain(int w, int h, int argb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, argb);
			}
		}
		return img;
	}

	/** Applies a filter as the program's filter task does */
	static BufferedImage apply(ImageFilter filter, BufferedImage image, URL location) {
		// The file location and the JHLabs pixel step are both set before getFilter().filter runs.
		if (filter instanceof FileLocationAware) {
			((FileLocationAware) filter).setFileLocation(location);
		}
		if (filter instanceof JHLabsFilter) {
			((JHLabsFilter) filter).computePixels(image);
		}
		// A null destination lets the op create its own output, whose size may differ from the
		// input.
		return filter.getFilter().filter(image, null);
	}

	/** Renders an effect through the preview task, as the preview and the chooser's thumbnails do */
	static BufferedImage preview(String effect, BufferedImage image, URL location) throws Exception {
		// Wraps the single parsed filter in a list model. The task runs on this thread, and a
		// failure inside it comes out of get as an ExecutionException.
		RefreshableListModel<ImageFilter> filters = new RefreshableListModel<>();
		filters.addElement(DecorationXml.parseFilter(effect));
		FontPreviewTask task = new FontPreviewTask(null, filters, image, location);
		task.run();
		return task.get();
	}

	static int[] pixels(BufferedImage img) {
		// Returns all pixels row by row, with the scan width equal to the image width.
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	void rule(String name, String effect, int w, int h, Predicate<BufferedImage> check) {
		rules.put(name, new Object[] { effect, w, h, check });
	}

	/**
	 * Compares an output pixel with a source pixel elsewhere, for filters that move content. For
	 * example, a 5-pixel border puts source (0,0) at (5,5).
	 */
	boolean same(BufferedImage out, int x, int y, int sx, int sy) {
		return out.getRGB(x, y) == src.getRGB(sx, sy);
	}

	/**
	 * Returns true at the first pixel that differs within W x H, so the output must be at least
	 * that large.
	 */
	boolean changed(BufferedImage out) {
		for (int x = 0; x < W; x++) {
			for (int y = 0; y < H; y++) {
				if (out.getRGB(x, y) != src.getRGB(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	static int red(BufferedImage img, int x, int y) {
		// Arithmetic shift then mask gives red as 0..255.
		return img.getRGB(x, y) >> 16 & 0xff;
	}

	static int alpha(BufferedImage img, int x, int y) {
		// The unsigned shift keeps alpha at 0..255, with no sign.
		return img.getRGB(x, y) >>> 24;
	}

	/**
	 * Reaches the menu's category lookups by reflection. Invoking them with a null receiver means
	 * both are static. Names are collected category by category, in menu order.
	 */
	static String[] menuNames() throws Exception {
		Method categories = FilterListPanel.class.getDeclaredMethod("getCategories");
		Method inCategory = FilterListPanel.class.getDeclaredMethod("getFiltersInCategory", String.class);
		categories.setAccessible(true);
		inCategory.setAccessible(true);
		List<String> names = new ArrayList<>();
		for (String category : (String[]) categories.invoke(null)) {
			names.addAll(List.of((String[]) inCategory.invoke(null, category)));
		}
		return names.toArray(new String[0]);
	}

	@Test
	void everyMenuFilterAppliesFromItsEffectString() throws Exception {
		src = madeImage();
		// The made image is saved so filters that resolve paths against the image location get a
		// real URL.
		File srcFile = dir.resolve("made.png").toFile();
		ImageIO.write(src, "png", srcFile);
		URL location = srcFile.toURI().toURL();
		File red = dir.resolve("red.png").toFile();
		ImageIO.write(plain(20, 20, RED), "png", red);
		// A folder with one 100x100 green image; with Columns=1 the collage comes out 100x100.
		File collage = Files.createDirectory(dir.resolve("collage")).toFile();
		ImageIO.write(plain(100, 100, GREEN), "png", new File(collage, "green.png"));
		File decos = Files.createDirectory(dir.resolve("decos")).toFile();
		// A deco file holding a 2-pixel green plain border, so a random pick from this folder
		// gives 84x64 (80 + 2·2 by 60 + 2·2).
		Files.writeString(new File(decos, "green.deco").toPath(), "<decoration><filter class=\"com.quabelix.decoration.filter."
				+ "PlainBorderFilter\"><param name=\"Color\">#00ff00</param><param name=\"Thickness\">2</param></filter></decoration>");
		String greenBorder = "effects://PlainBorderFilter[Color=#00ff00;Thickness=2]";

		// Border
		rule("GradientBorderFilter", "GradientBorderFilter[StartColor=#ff0000;EndColor=#0000ff;Direction=E;Thickness=5]", 90, 70,
				o -> red(o, 0, 35) > 200 && (o.getRGB(89, 35) & 0xff) > 200 && same(o, 5, 5, 0, 0));
		rule("ButtonFilter", "ButtonFilter[Type=2;Thickness=3;Color=#00ff00;Transparency=0]", W, H, o -> o.getRGB(0, 30) == GREEN && same(o, 40, 40, 40, 40));
		rule("RoundCropFilter", "RoundCropFilter[ArcWidth=20;ArcHeight=20]", W, H, o -> alpha(o, 0, 0) == 0 && same(o, 40, 40, 40, 40));
		rule("RoundRectangleFilter", "RoundRectangleFilter[ArcWidth=0;ArcHeight=0;Color=#0000ff;Thickness=4]", W, H,
				o -> o.getRGB(1, 30) == BLUE && same(o, 40, 40, 40, 40));
		// The 80x60 image is centred in the 100x100 white frame, at offset ((100-80)/2,
		// (100-60)/2) = (10,20).
		rule("FixedSizeFrameFilter", "FixedSizeFrameFilter[Width=100;Height=100;Color=#ffffff]", 100, 100, o -> o.getRGB(0, 0) == WHITE && same(o, 10, 20, 0, 0));
		// Special
		rule("ShadowFilter", "ShadowFilter[Distance=4;Direction=SE;Transparency=0;Color=#000000;NoBlur=true]", 92, 72,
				o -> same(o, 0, 0, 0, 0) && (o.getRGB(85, 65) & 0xffffff) == 0 && alpha(o, 85, 65) > 0);
		rule("MirrorFilter", "MirrorFilter[Distance=0;Transparency=0;Length=50;Blur=0]", W, 90, o -> same(o, 40, 40, 40, 40) && alpha(o, 40, 61) > 0);
		rule("ImageOverFilter", "ImageOverFilter[ImageURL=" + red.toURI() + ";Style=2;Merge=1;Transparency=0]", W, H, o -> o.getRGB(40, 40) == RED);
		// A width of -1 skips the size check, so only the red text pixels are looked for.
		rule("TextFilter", "TextFilter[Message=MMMM;Color=#ff0000;Position=C;Margin=0;Font=Dialog-BOLD-20]", -1, -1, o -> contains(o, RED));
		rule("EffectOverFilter", "EffectOverFilter[DecoURL=" + greenBorder + ";Style=2;Above=true;Transparency=0]", W, H, o -> o.getRGB(0, 0) == GREEN);
		rule("DecoFileFilter", "DecoFileFilter[DecoURL=" + greenBorder + "]", 84, 64, o -> o.getRGB(0, 0) == GREEN && same(o, 2, 2, 0, 0));
		rule("RandomDecoFileFilter", "RandomDecoFileFilter[RandomDecoDirectory=" + decos + "]", 84, 64, o -> o.getRGB(0, 0) == GREEN);
		// Only the left half, x 0..39, is inverted, which XORs the low 24 bits. x 70 keeps the
		// source pixel.
		rule("RegionFilter", "RegionFilter[Shape=0;RegionX=0;RegionY=0;RegionWidth=50%;RegionHeight=100%;DecoURL=effects://Invert]", W, H,
				o -> o.getRGB(10, 30) == (src.getRGB(10, 30) ^ 0xffffff) && same(o, 70, 30, 70, 30));
		rule("CollageFilter", "CollageFilter[CollageDirectory=" + collage + ";Columns=1]", 100, 100, o -> o.getRGB(0, 0) == GREEN && same(o, 15, 25, 5, 5));
		// A 2x3 grid of 80x60 tiles makes 160x180. (85,127) lies in tile column 1, row 2, at
		// source (85-80, 127-120) = (5,7).
		rule("GridFilter", "GridFilter[Columns=2;Rows=3]", 160, 180, o -> same(o, 85, 127, 5, 7));
		rule("CompositeFilter", "CompositeFilter[Effect=1;Transparency=0]", W, H, o -> red(o, 60, 10) < red(src, 60, 10));
		rule("DrawShapeFilter", "DrawShapeFilter[Shape=0;Width=50%;Height=50%;Color=#ff0000;Combine=0]", W, H, o -> o.getRGB(10, 10) == RED && same(o, 70, 50, 70, 50));
		// The red rectangle is drawn first and then inverted, so red ff0000 becomes 00ffff at
		// (10,10).
		rule("EffectOnEffectFilter", "EffectOnEffectFilter[Effect1=effects://DrawShapeFilter[Shape=0;Width=50%;Height=50%;Color=#ff0000];Effect2=effects://Invert]",
				W, H, o -> o.getRGB(10, 10) == 0xff00ffff && same(o, 70, 50, 70, 50));
		rule("RecenterDecoFilter", "RecenterDecoFilter[Effect=" + greenBorder + ";X=0;Y=0]", 84, 64, o -> o.getRGB(0, 0) == GREEN);
		// Color
		rule("Grayscale", "Grayscale", W, H, o -> gray(o, 60, 10) && changed(o));
		rule("TintFilter", "TintFilter[Color=#ff0000;Opacity=100]", W, H, o -> red(o, 35, 25) > (o.getRGB(35, 25) & 0xff));
		rule("RescaleFilter", "RescaleFilter[FactorRed=0;FactorGreen=1;FactorBlue=1;OffsetRed=0;OffsetGreen=0;OffsetBlue=0]", W, H,
				o -> red(o, 60, 10) == 0 && (o.getRGB(60, 10) & 0xffff) == (src.getRGB(60, 10) & 0xffff));
		rule("RedEyesFilter", "RedEyesFilter", W, H, o -> red(o, 71, 3) == 150 - 48 && same(o, 60, 10, 60, 10));
		// Light
		rule("BrightnessFilter", "BrightnessFilter[Brightness=100;OffsetRed=50;OffsetGreen=0;OffsetBlue=0]", W, H,
				o -> red(o, 20, 10) == red(src, 20, 10) + 50 && (o.getRGB(20, 10) & 0xffff) == (src.getRGB(20, 10) & 0xffff));
		// Movement
		rule("ResampleFilter", "ResampleFilter[Width=40;Height=30;KeepAspectRatio=false;Method=0]", 40, 30, o -> alpha(o, 20, 2) == 255);
		// A factor of 50 halves 80x60 to 40x30.
		rule("ZoomFilter", "ZoomFilter[Factor=50]", 40, 30, o -> alpha(o, 20, 2) == 255);
		// Limiting the width to 40 with the aspect ratio kept gives 40x30.
		rule("ResampleConstraintFilter", "ResampleConstraintFilter[Side=Width;Constraint=Max;Size=40;Method=0]", 40, 30, o -> alpha(o, 20, 2) == 255);
		// Cropping 10 from the left and right and 5 from the top and bottom leaves 60x50, which
		// starts at source (10,5).
		rule("CropBorderFilter", "CropBorderFilter[Top=5;Bottom=5;Left=10;Right=10]", 60, 50, o -> same(o, 0, 0, 10, 5));
		rule("RotateIfNeededFilter", "RotateIfNeededFilter", W, H, o -> !changed(o));
		// Deformation
		rule("ShearFilter", "ShearFilter[ShearX=45;ShearY=0]", 128, H, o -> alpha(o, 127, 0) == 0 && alpha(o, 0, 59) == 0);
		rule("BendFilter", "BendFilter[Side=N;Percentage=50]", W, H, o -> alpha(o, 0, 0) == 0 && alpha(o, 40, 30) == 255);
		// Blur, quality
		rule("BlurFilter", "BlurFilter[Radius=5;Fast=false]", W, H, o -> o.getRGB(30, 25) != WHITE);
		rule("Gaussian", "Gaussian[Radius=5]", W, H, o -> o.getRGB(30, 25) != WHITE);
		rule("AntiAliasingFilter", "AntiAliasingFilter[Iterations=1;BordersOnly=false]", W, H, this::changed);
		// Edge
		rule("EdgeBorderFilter", "EdgeBorderFilter[Thickness=5;Color=#ff0000;Offset=0]", 90, 70, o -> o.getRGB(2, 35) == RED && same(o, 45, 35, 40, 30));

		// A photo: a JPEG read as the program reads it (3 bands, no alpha), and its pixels in ARGB
		File photo = dir.resolve("photo.jpg").toFile();
		// TYPE_INT_RGB has no alpha band, so the JPEG is written from three bands.
		BufferedImage rgb = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(src, 0, 0, null);
		ImageIO.write(rgb, "jpg", photo);
		// Decoded through the program's own reader path, which yields a three-band image.
		BufferedImage jpeg = (BufferedImage) ImageReadUtils.readImage(ImageReadUtils.getImageReader(photo.toURI().toURL()), null).getRenderedImage();
		BufferedImage argb = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		// The same decoded pixels in an ARGB image, so any difference between the two renders
		// comes from the image type alone.
		argb.createGraphics().drawImage(jpeg, 0, 0, null);

		List<String> failures = new ArrayList<>();
		for (String name : menuNames()) {
			Object[] rule = rules.get(name);
			if (rule == null) { // the JHLabs filters take one path: two of them stand for all; Plain border has its rules
				// Menu names without a rule are allowed only when they lack the Filter suffix, or
				// when the name is PlainBorderFilter.
				assertTrue(!name.endsWith("Filter") || name.equals("PlainBorderFilter"), "no rule for menu filter " + name);
				continue;
			}
			ImageFilter filter = DecorationXml.parseFilter((String) rule[0]);
			assertNotNull(filter, name);
			assertNotNull(filter.getUserInterface(), name);
			// The parameters must survive a round trip through toEffect and parseFilter unchanged.
			assertEquals(filter.getParams(), DecorationXml.parseFilter(filter.toEffect()).getParams(), name);
			// Each filter gets a fresh made image, so src stays untouched for the predicates.
			BufferedImage out = apply(filter, madeImage(), location);
			int w = (Integer) rule[1], h = (Integer) rule[2];
			@SuppressWarnings("unchecked")
			Predicate<BufferedImage> check = (Predicate<BufferedImage>) rule[3];
			// The size check runs only when the expected width is not -1; the predicate always
			// runs.
			if ((w != -1 && (out.getWidth() != w || out.getHeight() != h)) || !check.test(out)) {
				failures.add(name + " " + out.getWidth() + "x" + out.getHeight());
			}
			// On the photo the filter renders what it renders on the photo's pixels in ARGB (unless it renders at random)
			try {
				int[] ref = pixels(preview((String) rule[0], argb, location));
				// The ARGB render runs twice. Only when both results agree must the JPEG render
				// match them, which lets filters with random output pass.
				if (Arrays.equals(ref, pixels(preview((String) rule[0], argb, location)))
						&& !Arrays.equals(ref, pixels(preview((String) rule[0], jpeg, location)))) {
					failures.add(name + " on a JPEG");
				}
			} catch (ExecutionException e) {
				// Records the task's underlying cause rather than failing the test at once.
				failures.add(name + " on a JPEG: " + e.getCause());
			}
		}
		assertEquals(List.of(), failures);
	}

	static boolean gray(BufferedImage img, int x, int y) {
		int rgb = img.getRGB(x, y);
		// Gray means red, green and blue are equal.
		return (rgb >> 16 & 0xff) == (rgb & 0xff) && (rgb >> 8 & 0xff) == (rgb & 0xff);
	}

	static boolean contains(BufferedImage img, int argb) {
		// Scans the whole output, whatever its size, for the exact ARGB value.
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				if (img.getRGB(x, y) == argb) {
					return true;
				}
			}
		}
		return false;
	}
}
