package com.quabelix.ui;

import com.quabelix.decoration.component.ImageUtils;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Image helpers of the filters and the thumbnails.
 */
public final class GraphicsUtils {

    private GraphicsUtils() {
    }

    /** A new transparent image. */
    public static BufferedImage createImage(int width, int height) {
        // Sizes below 1 are raised to 1, because BufferedImage rejects zero or negative sizes.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    /** An image of the size at one bit a pixel, for the ops' getBounds2D that only read the size. */
    public static BufferedImage createFakeImage(int width, int height) {
        // One bit a pixel keeps it small: 1000 x 1000 takes about 125 KB, against about 4 MB for
        // ARGB.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_BYTE_BINARY);
    }

    /** Copies the pixels of source into the top left of destination. */
    public static void copyImage(Image source, BufferedImage destination) {
        Graphics2D g2d = destination.createGraphics();
        // Src replaces the destination pixels, alpha included, instead of blending the source over
        // them.
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(source, 0, 0, null);
        g2d.dispose();
    }

    /** Makes every pixel transparent. */
    public static void clearImage(BufferedImage image) {
        Graphics2D g2d = image.createGraphics();
        // Clear sets every pixel to zero alpha, whatever the paint.
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2d.dispose();
    }

    /** The size of an image file read from its header; 0 x 0 when it can't be read. */
    public static Dimension getImageSize(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            return getImageSize(in);
        } catch (IOException ex) {
            return new Dimension();
        }
    }

    public static Dimension getImageSize(String url) {
        try (InputStream stream = new URL(url).openStream(); ImageInputStream in = ImageIO.createImageInputStream(stream)) {
            return getImageSize(in);
        } catch (IOException ex) {
            return new Dimension();
        }
    }

    private static Dimension getImageSize(ImageInputStream in) throws IOException {
        // createImageInputStream gives null when no stream fits. A null stream, or no reader for
        // the format, gives 0 x 0.
        Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
        if (readers == null || !readers.hasNext()) {
            return new Dimension();
        }
        ImageReader reader = readers.next();
        try {
            reader.setInput(in);
            // Reads only the first image's size from its header, without decoding the pixels. The
            // stream is closed by the caller's try.
            return new Dimension(reader.getWidth(0), reader.getHeight(0));
        } finally {
            reader.dispose();
        }
    }

    /** The image scaled down in steps so that its larger side is at most maxSize (smaller images as they are). */
    public static BufferedImage getSmartScaledInstance(BufferedImage image, int maxSize) {
        int width = image.getWidth(), height = image.getHeight();
        if (Math.max(width, height) <= maxSize) {
            return image;
        }
        // 4000 x 3000 at maxSize 800 gives a ratio of 0.2 and 800 x 600. Sides are truncated but
        // kept at least 1, so 10000 x 5 at 100 becomes 100 x 1.
        double ratio = (double) maxSize / Math.max(width, height);
        return ImageUtils.createScaledImage(image, Math.max(1, (int) (width * ratio)), Math.max(1, (int) (height * ratio)),
                null, true);
    }

    /** The larger of two bounds: their union. */
    public static Rectangle2D max(Rectangle2D r1, Rectangle2D r2) {
        // This is the union, so the result can be larger than both inputs.
        return r1.createUnion(r2);
    }
}
