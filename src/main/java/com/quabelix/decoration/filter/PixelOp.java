package com.quabelix.decoration.filter;

import com.quabelix.ui.GraphicsUtils;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for operations that transform an image pixel by pixel
 */
public abstract class PixelOp extends AbstractBufferedOp {

    @Override
    public void transform(BufferedImage source, BufferedImage destination) {
        // Unchanged pixels are never written below, so destination must start as a copy of source.
        GraphicsUtils.copyImage(source, destination);
        int width = destination.getWidth();
        int height = destination.getHeight();
        WritableRaster wr = destination.getRaster();
        ColorModel cm = destination.getColorModel();
        // Converts each distinct colour to raster data once; repeated colours reuse the cached
        // array.
        Map<Integer, Object> colorMap = new HashMap<>();
        // Loop on the pixels
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = source.getRGB(x, y);
                // get the argb values
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // Unsigned shift gives 0-255 without a mask.
                int a = pixel >>> 24;
                int[] argb = transformPixel(r, g, b, a);
                // transformPixel returns r, g, b, a in that order; each must be 0-255, or its bits
                // spill into the neighbouring channel of the packed ARGB value.
                int newPixel = (argb[3] << 24) | (argb[0] << 16) | (argb[1] << 8) | argb[2];

                if (newPixel != pixel) {
                    // set the new pixel
                    wr.setDataElements(x, y, colorMap.computeIfAbsent(newPixel, v -> cm.getDataElements(v, null)));
                }
            }
        }
    }

    /**
     * Transform a pixel
     *
     * @param r the red value
     * @param g the green value
     * @param b the blue value
     * @param a the alpha value
     * @return the red, green, blue and alpha values
     */
    protected abstract int[] transformPixel(int r, int g, int b, int a);

}
