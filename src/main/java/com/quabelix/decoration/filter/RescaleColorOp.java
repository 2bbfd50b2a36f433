package com.quabelix.decoration.filter;

/**
 * This filter can change brightness and contrast but can apply these to single
 * colors
 *
 * Brightness can be achieved by adding values. Contrast can be achieved by
 * multiplying values.
 *
 */
public class RescaleColorOp extends PixelOp {

    private final float[] factors;
    private final int[] offsets;

    /**
     * The arrays are kept as given, so later caller changes alter the output. Each needs four
     * entries in r, g, b, a order.
     */
    public RescaleColorOp(float[] factors, int[] offsets) {
        this.factors = factors;
        this.offsets = offsets;
    }

    @Override
    protected int[] transformPixel(int r, int g, int b, int a) {
        int[] pixels = {r, g, b, a};
        for (int i = 0; i < 4; i++) {
            // The scaled value is truncated before the offset is added, then clamped. For example,
            // 200*1.5+10 = 310 becomes 255.
            pixels[i] = (int) (pixels[i] * factors[i]) + offsets[i];
            pixels[i] = Math.max(0, pixels[i]);
            pixels[i] = Math.min(255, pixels[i]);
        }
        return pixels;
    }
}
