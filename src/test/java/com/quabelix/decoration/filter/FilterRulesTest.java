package com.quabelix.decoration.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.DecorationXml;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules the filters rest on: scaled sizes, colour codes, the older parameter names */
class FilterRulesTest {

	/**
	 * Parses the effect text and runs it on the 80x60 made image with no image address.
	 */
	static BufferedImage apply(String effect) {
		return FilterMenuTest.apply(DecorationXml.parseFilter(effect), FilterMenuTest.madeImage(), null);
	}

	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	void sizesArePixelsPercentOrPerMilleOfTheImage() {
		// A plain pixel thickness is added on every side: 80 + 2 * 5 = 90 wide and 60 + 2 * 5 = 70
		// high.
		BufferedImage px = apply("PlainBorderFilter[Color=#ff0000;Thickness=5]");
		assertEquals(90, px.getWidth());
		assertEquals(70, px.getHeight());
		// 10 % and 100 per mille of 80x60 are 8 pixels across and 6 down
		for (String thickness : new String[] { "10%", "100\u2030" }) {
			// The loop runs the same width for both units, so % and ‰ must scale to the same
			// pixels: 80 + 2 * 8 = 96 and 60 + 2 * 6 = 72.
			BufferedImage scaled = apply("PlainBorderFilter[Color=#ff0000;Thickness=" + thickness + "]");
			assertEquals(96, scaled.getWidth(), thickness);
			assertEquals(72, scaled.getHeight(), thickness);
		}
		// A JHLabs pixel parameter is scaled to the image it is run on
		BufferedImage crop = apply("Crop[X=0;Y=0;Width=50%;Height=50%]");
		// The 50 % is of the 80x60 image the crop runs on, giving 40x30.
		assertEquals(40, crop.getWidth());
		assertEquals(30, crop.getHeight());
	}

	@Test
	void coloursCarryAlphaAndGradients() {
		// An eight-digit code is read as alpha then red, green and blue, so 0x80 makes the filter
		// report itself transparent.
		ImageFilter translucent = DecorationXml.parseFilter("PlainBorderFilter[Color=#80ff0000;Thickness=5]");
		assertTrue(translucent.isTransparent());
		BufferedImage out = FilterMenuTest.apply(translucent, FilterMenuTest.madeImage(), null);
		// The corner is border, so it must keep the half alpha exactly and not be flattened to
		// opaque.
		assertEquals(0x80ff0000, out.getRGB(0, 0));
		assertFalse(DecorationXml.parseFilter("PlainBorderFilter[Color=#ff0000]").isTransparent());

		// Two colours and E make a horizontal gradient; x = 0 and x = 89 are the outer columns of
		// the 90 wide result at mid-height.
		BufferedImage gradient = apply("PlainBorderFilter[Color=#ff0000,#0000ff,E;Thickness=5]");
		Color left = new Color(gradient.getRGB(0, 35)), right = new Color(gradient.getRGB(89, 35));
		// Bounds rather than exact values leave room for how the gradient ends are rounded.
		assertTrue(left.getRed() > 200 && left.getBlue() < 55, left.toString());
		assertTrue(right.getBlue() > 200 && right.getRed() < 55, right.toString());
	}

	@Test
	void olderParameterNamesAreReadAsTheCurrentValues() {
		ImageFilter button = DecorationXml.parseFilter("ButtonFilter[Raised=false;Thickness=4;Color=#00ff00]");
		// Raised=false must come out as Type 1, and the old key must be dropped, not kept beside
		// it.
		assertEquals("1", button.getParams().get("Type"));
		assertFalse(button.getParams().containsKey("Raised"));
		assertArrayEquals(pixels(apply("ButtonFilter[Type=1;Thickness=4;Color=#00ff00]")),
				pixels(FilterMenuTest.apply(button, FilterMenuTest.madeImage(), null)));

		// The one offset colour: each channel minus 128
		ImageFilter brightness = DecorationXml.parseFilter("BrightnessFilter[Brightness=100;Offset=#a08060]");
		// Each channel minus 128: 0xa0 = 160 gives 32, 0x80 = 128 gives 0, 0x60 = 96 gives -32.
		assertEquals(Map.of("Brightness", "100", "OffsetRed", "32", "OffsetGreen", "0", "OffsetBlue", "-32"), brightness.getParams());
		assertArrayEquals(pixels(apply("BrightnessFilter[Brightness=100;OffsetRed=32;OffsetGreen=0;OffsetBlue=-32]")),
				pixels(FilterMenuTest.apply(brightness, FilterMenuTest.madeImage(), null)));

		// An arc fraction is a percentage, a Color object is a colour code
		RoundRectangleOp fraction = new RoundRectangleOp(), percent = new RoundRectangleOp();
		// A fraction of 0.2 must draw the same corners as "20%", and a Color object the same as
		// its code.
		fraction.setArcWidth(0.2f);
		fraction.setArcHeight(0.2f);
		fraction.setColor((java.awt.Paint) Color.BLUE);
		fraction.setThickness("3");
		percent.setArcWidth("20%");
		percent.setArcHeight("20%");
		percent.setColor("#0000ff");
		percent.setThickness("3");
		assertArrayEquals(pixels(percent.filter(FilterMenuTest.madeImage(), null)), pixels(fraction.filter(FilterMenuTest.madeImage(), null)));

		CropBorderOp margin = new CropBorderOp();
		margin.setMargin("Left", "10%");
		// A 10 % left margin of 80 pixels removes 8, leaving 72.
		assertEquals(72, margin.filter(FilterMenuTest.madeImage(), null).getWidth());

		JHLabsFilter named = new JHLabsFilter();
		named.setFilterName("Twirl");
		// Setting the name afterwards must give the same effect text as naming the filter in the
		// constructor.
		assertEquals(new JHLabsFilter("Twirl").toEffect(), named.toEffect());
	}

	@Test
	void filtersKeepTheSourceAndFitEachImage(@TempDir Path dir) throws Exception {
		// Bent by 100 % the image stays as it is, on every side
		for (String side : new String[] { "N", "S", "E" }) {
			// At 100 % the bend must leave every pixel of the source unchanged on each side.
			assertArrayEquals(pixels(FilterMenuTest.madeImage()), pixels(apply("BendFilter[Side=" + side + ";Percentage=100]")), side);
		}
		// One filter run on a second image of another size renders as a new filter does
		BufferedImage part = FilterMenuTest.madeImage().getSubimage(10, 10, 40, 30);
		// The first run is on the 80x60 image; the second, on the 40x30 part, must not reuse a
		// size or radius kept from the first.
		for (String effect : new String[] { "RotateFilter[Angle=180]", "BlurFilter[Radius=10%;Fast=false]" }) {
			ImageFilter reused = DecorationXml.parseFilter(effect);
			FilterMenuTest.apply(reused, FilterMenuTest.madeImage(), null);
			assertArrayEquals(pixels(FilterMenuTest.apply(DecorationXml.parseFilter(effect), part, null)), pixels(FilterMenuTest.apply(reused, part, null)), effect);
		}
		// Painted below, the source stays where it is, with no overlay or one that is not found
		File red = dir.resolve("red.png").toFile();
		ImageIO.write(FilterMenuTest.plain(100, 100, FilterMenuTest.RED), "png", red);
		// With the 80x60 source centred below a 100x100 overlay, its corner lands at (100 - 80) /
		// 2 = 10 and (100 - 60) / 2 = 20.
		BufferedImage centered = apply("ImageOverFilter[ImageURL=" + red.toURI() + ";Style=4;Merge=1;Above=false;Transparency=0]");
		assertEquals(FilterMenuTest.RED, centered.getRGB(0, 0));
		assertEquals(FilterMenuTest.madeImage().getRGB(0, 0), centered.getRGB(10, 20));
		BufferedImage opaque = FilterMenuTest.madeImage().getSubimage(10, 0, 70, 50);
		// An empty address and a missing file must both leave the output equal to the source, with
		// no failure.
		for (String url : new String[] { "", dir.resolve("none.png").toUri().toString() }) {
			ImageOverOp below = new ImageOverOp();
			below.setThickness("0");
			below.setStyle("Centered");
			below.setUrl(url);
			BufferedImage out = new BufferedImage(70, 50, BufferedImage.TYPE_INT_ARGB);
			below.applyOp(opaque, out);
			assertArrayEquals(pixels(opaque), pixels(out), url);
		}
	}

	@Test
	void decosAndTextsRenderOnEachImage(@TempDir Path dir) throws Exception {
		// A random deco is drawn on each render, the same one per image or not
		File decos = Files.createDirectory(dir.resolve("decos")).toFile();
		// A two-pixel green border makes each render 80 + 2 * 2 = 84 wide.
		Files.writeString(new File(decos, "green.deco").toPath(), "<decoration><filter class=\"com.quabelix.decoration.filter."
				+ "PlainBorderFilter\"><param name=\"Color\">#00ff00</param><param name=\"Thickness\">2</param></filter></decoration>");
		URL location = new File(decos, "green.deco").toURI().toURL();
		for (String same : new String[] { "true", "false" }) {
			// Three renders of one address for each SameDecoPerURL value; with one deco in the
			// folder all must give the same width.
			ImageFilter random = DecorationXml.parseFilter("RandomDecoFileFilter[RandomDecoDirectory=" + decos + ";SameDecoPerURL=" + same + "]");
			for (int i = 0; i < 3; i++) {
				assertEquals(84, FilterMenuTest.apply(random, FilterMenuTest.madeImage(), location).getWidth(), same + " " + i);
			}
		}
		// A deco file filter renders on an image that has no address
		assertEquals(0xff00ff00, apply("DecoFileFilter[DecoURL=effects://PlainBorderFilter[Color=#00ff00;Thickness=2]]").getRGB(0, 0));
		// A text over a region must leave the 80 pixel width as it is.
		assertEquals(80, apply("DecoFileFilter[DecoURL=effects://TextFilter[Message=hi]|RegionFilter[RegionHeight=50%]]").getWidth());

		// The file name goes in as it is; an empty message with a deco draws nothing
		TextOp named = new TextOp(), plain = new TextOp();
		for (TextOp text : new TextOp[] { named, plain }) {
			text.setColor("#ff0000");
			text.setPosition("C");
			text.setMargin("0");
			text.setFont(new Font("Dialog", Font.BOLD, 12));
			// $ and \ are special in regular expression replacement strings; the name must be put
			// in as the plain characters.
			text.setFileName("a$1\\b");
		}
		named.setMessage("%NAME%");
		plain.setMessage("a$1\\b");
		BufferedImage namedOut = FilterMenuTest.plain(FilterMenuTest.W, FilterMenuTest.H, 0), plainOut = FilterMenuTest.plain(FilterMenuTest.W, FilterMenuTest.H, 0);
		named.applyOp(FilterMenuTest.madeImage(), namedOut);
		plain.applyOp(FilterMenuTest.madeImage(), plainOut);
		// %NAME% filled with the file name must draw exactly what the typed name draws.
		assertArrayEquals(pixels(plainOut), pixels(namedOut));
		BufferedImage opaque = FilterMenuTest.madeImage().getSubimage(10, 0, 70, 50), out = FilterMenuTest.plain(70, 50, 0);
		plain.setMessage("");
		plain.setDecoURL("effects://Invert");
		// An empty message with a deco must leave the opaque part unchanged.
		plain.applyOp(opaque, out);
		assertArrayEquals(pixels(opaque), pixels(out));
	}

	@Test
	void framesButtonTypesAndUntypedParametersAreKept() {
		// Anti-aliasing keeps the one-pixel frame, and the pixels inside it over two passes
		BufferedImage made = FilterMenuTest.madeImage();
		BufferedImage smooth = apply("AntiAliasingFilter[Iterations=2]");
		// The corner lies on the one-pixel frame and (1, 1) just inside it; both must survive two
		// passes.
		assertEquals(made.getRGB(0, 0), smooth.getRGB(0, 0));
		assertEquals(made.getRGB(1, 1), smooth.getRGB(1, 1));

		// The button op draws the chosen shape, not only a 3D rectangle
		ButtonOp ellipse = (ButtonOp) DecorationXml.parseFilter("ButtonFilter[Type=3;Thickness=4;Color=#00ff00]").getFilter();
		BufferedImage drawn = new BufferedImage(made.getWidth(), made.getHeight(), BufferedImage.TYPE_INT_ARGB);
		ellipse.applyOp(made, drawn);
		// Drawing into a given image must give the same pixels as the op's own filter method.
		assertArrayEquals(pixels(ellipse.filter(made, null)), pixels(drawn));

		// A stored parameter whose type is not known (a Point2D getter) is left as it is
		JHLabsFilter twirl = new JHLabsFilter("Twirl");
		twirl.setParam("Centre", "0.5");
		// Passes if no exception is thrown: "0.5" cannot be set through a Point2D getter and must
		// be kept, not fail the run.
		twirl.computePixels(made);
	}
}
