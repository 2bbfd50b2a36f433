/*
 * Lowers the red channel of pixels whose color lies in a fixed reddish band, leaving all other
 * pixels and alpha unchanged.
 */
package com.quabelix.decoration.filter;

public class RedEyesOp extends PixelOp {

    @Override
    protected int[] transformPixel(int r, int g, int b, int a) {
        int[] pixels = {r, g, b, a};
        int delta = b - g;
        if (r > 128 && r < 167 && g > 22 && g < 48
                && (b > g && delta < 32 || Math.abs(delta) < 16)) {
            pixels[0] = Math.max(0, r - 48); // Reduce the red value
        }
        return pixels;
    }
}
