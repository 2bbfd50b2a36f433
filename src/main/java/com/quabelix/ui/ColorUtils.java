package com.quabelix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Colour and gradient codes, as the filters and the .deco files store them.
 * A colour code is {@code #rrggbb} (opaque) or {@code #aarrggbb} (with alpha), as
 * {@code ImageUtils.toHtmlColor} writes it. A gradient code is two colour codes and a compass direction
 * (N, NE, E, SE, S, SW, W, NW: where the second colour lies) separated by commas, e.g. {@code #ff0000,#0000ff,S},
 * as {@code JGradientChooser.getGradient()} writes it. A code that does not parse gives null.
 */
public final class ColorUtils {

    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    private ColorUtils() {
    }

    public static Color stringToColor(String code) {
        return stringToColor(code, true);
    }

    /** The colour of a colour code, or the first colour of a gradient code; without alpha when withAlpha is false. */
    public static Color stringToColor(String code, boolean withAlpha) {
        if (code == null) {
            return null;
        }
        // Only the first comma-separated part is read, so a gradient code gives its first colour.
        String hex = code.split(",")[0].trim();
        hex = hex.startsWith("#") ? hex.substring(1) : hex;
        // Checked before parsing so that bad codes give null and never a NumberFormatException.
        if ((hex.length() != 6 && hex.length() != 8) || !hex.matches("[0-9a-fA-F]+")) {
            return null;
        }
        // Eight hex digits can exceed int, so they are parsed as long and cut to 32 bits:
        // "#80ff0000" keeps alpha 0x80.
        int argb = (int) Long.parseLong(hex, 16);
        // Six digits get alpha ff. With withAlpha false, the alpha bits are ignored and the colour
        // is opaque.
        return new Color(hex.length() == 6 ? argb | 0xff000000 : argb, withAlpha);
    }

    public static Paint stringToPaint(Dimension size, String code) {
        return stringToGradient(size, code);
    }

    /** A gradient code gives a gradient over the size, a colour code its colour. */
    public static Paint stringToGradient(Dimension size, String code) {
        if (code == null || !code.contains(",")) {
            return stringToColor(code);
        }
        String[] parts = code.split(",");
        Color start = stringToColor(parts[0]);
        Color end = parts.length > 1 ? stringToColor(parts[1]) : null;
        // A bad second colour gives the plain first colour; a bad first colour gives null.
        if (start == null || end == null) {
            return start;
        }
        // Without a direction, the gradient runs from left to right.
        String direction = parts.length > 2 ? parts[2].trim() : "E";
        return new GradientPaint(getStartPoint(size, direction), start, getEndPoint(size, direction), end);
    }

    /** Moves a gradient by (dx, dy); other paints are returned as they are. */
    public static Paint translateGradient(Paint paint, int dx, int dy) {
        if (!(paint instanceof GradientPaint)) {
            return paint;
        }
        GradientPaint gp = (GradientPaint) paint;
        Point2D p1 = gp.getPoint1(), p2 = gp.getPoint2();
        return new GradientPaint((float) p1.getX() + dx, (float) p1.getY() + dy, gp.getColor1(),
                (float) p2.getX() + dx, (float) p2.getY() + dy, gp.getColor2(), gp.isCyclic());
    }

    /** True when a colour of the code has some transparency. */
    public static boolean isTransparent(String code) {
        if (code == null) {
            return false;
        }
        for (String part : code.split(",")) {
            Color color = stringToColor(part);
            if (color != null && color.getAlpha() < 255) {
                return true;
            }
        }
        return false;
    }

    public static String colorToString(Color color) {
        String hex = toHex(color.getRGB());
        // Opaque colours are written with 6 digits and others with 8, which stringToColor reads
        // back to the same colour.
        return "#" + (color.getAlpha() == 255 ? hex.substring(2) : hex);
    }

    /** The 8 hex digits aarrggbb of a colour value (alpha kept). */
    public static String toHex(int argb) {
        // %08x pads with zeros and prints a negative int as its two's complement: 0xff0000ff gives
        // "ff0000ff".
        return String.format("%08x", argb);
    }

    public static Color withTransparency(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static Color removeTransparency(Color color) {
        return new Color(color.getRGB() | 0xff000000);
    }

    public static Point getStartPoint(Dimension size, String direction) {
        return directionPoint(size, direction, -1);
    }

    public static Point getEndPoint(Dimension size, String direction) {
        return directionPoint(size, direction, 1);
    }

    /** Centre of the size moved half a side towards (sign 1) or away from (sign -1) the direction. */
    private static Point directionPoint(Dimension size, String direction, int sign) {
        String dir = direction == null || direction.trim().isEmpty() ? "E" : direction.trim().toUpperCase();
        int dx = dir.contains("E") ? 1 : dir.contains("W") ? -1 : 0;
        int dy = dir.contains("S") ? 1 : dir.contains("N") ? -1 : 0;
        // E and W are tested before S and N, so "NE" moves on both axes. A 100 x 50 size with "SE"
        // gives the end (100, 50) and the start (0, 0).
        return new Point(size.width / 2 + sign * dx * size.width / 2, size.height / 2 + sign * dy * size.height / 2);
    }
}
