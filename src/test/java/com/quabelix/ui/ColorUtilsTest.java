/*
 * Tests the colour codes used by the filters and .deco files: "#rrggbb" for an opaque colour,
 * "#aarrggbb" when the alpha is below 255, and gradient codes "colour,colour,direction" that
 * become a GradientPaint over a given size. JGradientChooser must give back the code it was built
 * with, dropping the alpha when transparency is not allowed.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.ui.components.JGradientChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Point;

import org.junit.jupiter.api.Test;

/** The colour and gradient codes of the filters and .deco files. */
class ColorUtilsTest {

    @Test
    void colorCodesRoundTripWithAlpha() {
        Color opaque = new Color(0x12, 0xab, 0xef);
        assertEquals("#12abef", ColorUtils.colorToString(opaque));
        assertEquals(opaque, ColorUtils.stringToColor(ColorUtils.colorToString(opaque)));
        Color translucent = new Color(0x12, 0xab, 0xef, 0x80);
        // An alpha of 0x80 is written in front of the red, green and blue digits.
        assertEquals("#8012abef", ColorUtils.colorToString(translucent));
        assertEquals(translucent, ColorUtils.stringToColor("#8012abef"));
        // With false the alpha is dropped, so the colour reads as 255.
        assertEquals(255, ColorUtils.stringToColor("#8012abef", false).getAlpha());
        // JHLabsFilter writes "#" + toHex(argb): the alpha stays
        assertEquals(translucent, ColorUtils.stringToColor("#" + ColorUtils.toHex(translucent.getRGB())));
        // True when any colour of the code has an alpha below 255; an 8-digit code with alpha ff
        // is opaque and null is not transparent.
        assertTrue(ColorUtils.isTransparent("#ffffff,#80000000,S"));
        assertFalse(ColorUtils.isTransparent("#ffffffff"));
        assertFalse(ColorUtils.isTransparent(null));
        // An incomplete code gives null rather than a colour.
        assertNull(ColorUtils.stringToColor("#ff00")); // while typing
    }

    @Test
    void gradientCodesGoTheirDirectionAndRoundTrip() {
        Dimension size = new Dimension(100, 50);
        GradientPaint south = (GradientPaint) ColorUtils.stringToPaint(size, "#ff0000,#0000ff,S");
        assertEquals(Color.RED, south.getColor1());
        assertEquals(Color.BLUE, south.getColor2());
        // On 100x50, S runs from the top centre (50,0) to the bottom centre (50,50).
        assertEquals(new Point(50, 0), south.getPoint1());
        assertEquals(new Point(50, 50), south.getPoint2());
        // NE runs from the bottom-left (0,50) to the top-right (100,0).
        assertEquals(new Point(0, 50), ColorUtils.getStartPoint(size, "NE"));
        assertEquals(new Point(100, 0), ColorUtils.getEndPoint(size, "NE"));
        GradientPaint moved = (GradientPaint) ColorUtils.translateGradient(south, 10, 20);
        // The offset (10,20) moves (50,0) to (60,20).
        assertEquals(new Point(60, 20), moved.getPoint1());
        // A single colour gives a plain Color, not a gradient.
        assertEquals(Color.RED, ColorUtils.stringToPaint(size, "#ff0000"));

        for (String code : new String[] { "#ff0000,#800000ff,NW", "#00ff00" }) {
            assertEquals(code, new JGradientChooser(code).getGradient());
        }
        JGradientChooser opaqueOnly = new JGradientChooser("#80ff0000,#0000ff,E");
        opaqueOnly.setTransparencyAllowed(false);
        // With transparency not allowed, the alpha 80 is dropped from the first colour.
        assertEquals("#ff0000,#0000ff,E", opaqueOnly.getGradient());
    }
}
