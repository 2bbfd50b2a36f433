package com.quabelix.decoration.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.DecorationXml;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Rules the filters rest on: scaled sizes, colour codes, the older parameter names */
class FilterRulesTest {

	static BufferedImage apply(String effect) {
		return FilterMenuTest.apply(DecorationXml.parseFilter(effect), FilterMenuTest.madeImage(), null);
	}

	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	@Test
	void sizesArePixelsPercentOrPerMilleOfTheImage() {
		BufferedImage px = apply("PlainBorderFilter[Color=#ff0000;Thickness=5]");
		assertEquals(90, px.getWidth());
		assertEquals(70, px.getHeight());
		// 10 % and 100 per mille of 80x60 are 8 pixels across and 6 down
		for (String thickness : new String[] { "10%", "100\u2030" }) {
			BufferedImage scaled = apply("PlainBorderFilter[Color=#ff0000;Thickness=" + thickness + "]");
			assertEquals(96, scaled.getWidth(), thickness);
			assertEquals(72, scaled.getHeight(), thickness);
		}
		// A JHLabs pixel parameter is scaled to the image it is run on
		BufferedImage crop = apply("Crop[X=0;Y=0;Width=50%;Height=50%]");
		assertEquals(40, crop.getWidth());
		assertEquals(30, crop.getHeight());
	}

	@Test
	void coloursCarryAlphaAndGradients() {
		ImageFilter translucent = DecorationXml.parseFilter("PlainBorderFilter[Color=#80ff0000;Thickness=5]");
		assertTrue(translucent.isTransparent());
		BufferedImage out = FilterMenuTest.apply(translucent, FilterMenuTest.madeImage(), null);
		assertEquals(0x80ff0000, out.getRGB(0, 0));
		assertFalse(DecorationXml.parseFilter("PlainBorderFilter[Color=#ff0000]").isTransparent());

		BufferedImage gradient = apply("PlainBorderFilter[Color=#ff0000,#0000ff,E;Thickness=5]");
		Color left = new Color(gradient.getRGB(0, 35)), right = new Color(gradient.getRGB(89, 35));
		assertTrue(left.getRed() > 200 && left.getBlue() < 55, left.toString());
		assertTrue(right.getBlue() > 200 && right.getRed() < 55, right.toString());
	}

	@Test
	void olderParameterNamesAreReadAsTheCurrentValues() {
		ImageFilter button = DecorationXml.parseFilter("ButtonFilter[Raised=false;Thickness=4;Color=#00ff00]");
		assertEquals("1", button.getParams().get("Type"));
		assertFalse(button.getParams().containsKey("Raised"));
		assertArrayEquals(pixels(apply("ButtonFilter[Type=1;Thickness=4;Color=#00ff00]")),
				pixels(FilterMenuTest.apply(button, FilterMenuTest.madeImage(), null)));

		// The one offset colour: each channel minus 128
		ImageFilter brightness = DecorationXml.parseFilter("BrightnessFilter[Brightness=100;Offset=#a08060]");
		assertEquals(Map.of("Brightness", "100", "OffsetRed", "32", "OffsetGreen", "0", "OffsetBlue", "-32"), brightness.getParams());
		assertArrayEquals(pixels(apply("BrightnessFilter[Brightness=100;OffsetRed=32;OffsetGreen=0;OffsetBlue=-32]")),
				pixels(FilterMenuTest.apply(brightness, FilterMenuTest.madeImage(), null)));

		// An arc fraction is a percentage, a Color object is a colour code
		RoundRectangleOp fraction = new RoundRectangleOp(), percent = new RoundRectangleOp();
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
		assertEquals(72, margin.filter(FilterMenuTest.madeImage(), null).getWidth());

		JHLabsFilter named = new JHLabsFilter();
		named.setFilterName("Twirl");
		assertEquals(new JHLabsFilter("Twirl").toEffect(), named.toEffect());
	}

	@Test
	void framesButtonTypesAndUntypedParametersAreKept() {
		// Anti-aliasing keeps the one-pixel frame, and the pixels inside it over two passes
		BufferedImage made = FilterMenuTest.madeImage();
		BufferedImage smooth = apply("AntiAliasingFilter[Iterations=2]");
		assertEquals(made.getRGB(0, 0), smooth.getRGB(0, 0));
		assertEquals(made.getRGB(1, 1), smooth.getRGB(1, 1));

		// The button op draws the chosen shape, not only a 3D rectangle
		ButtonOp ellipse = (ButtonOp) DecorationXml.parseFilter("ButtonFilter[Type=3;Thickness=4;Color=#00ff00]").getFilter();
		BufferedImage drawn = new BufferedImage(made.getWidth(), made.getHeight(), BufferedImage.TYPE_INT_ARGB);
		ellipse.applyOp(made, drawn);
		assertArrayEquals(pixels(ellipse.filter(made, null)), pixels(drawn));

		// A stored parameter whose type is not known (a Point2D getter) is left as it is
		JHLabsFilter twirl = new JHLabsFilter("Twirl");
		twirl.setParam("Centre", "0.5");
		twirl.computePixels(made);
	}
}
