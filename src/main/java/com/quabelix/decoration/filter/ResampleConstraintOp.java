/*
 * Decides the target size for ResampleOp from one side and a Min, Set or Max rule, keeping the
 * aspect ratio. When the side already meets the rule, the returned constraint keeps the size and
 * ResampleOp does no resampling.
 */
package com.quabelix.decoration.filter;

import com.mortennobel.imagescaling.DimensionConstrain;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * Resize an image so the chosen side is in a range
 *
 */
public class ResampleConstraintOp extends ResampleOp {

    @Override
    protected DimensionConstrain createDimension(BufferedImage src) {
        int w = src.getWidth();
        int h = src.getHeight();
        
        final String side = (String) getAttributes().get("Side");
        String constraint = (String) getAttributes().get("Constraint");
        // A side other than "Width" is measured against the height.
        int size = ParameterPanelFactory.parseScaledOffset(side.equals("Width") ? w : h, (String) getAttributes().get("Size"));
        if ((side.equals("Width") && doesFit(constraint, w, size))
                || (side.equals("Height") && doesFit(constraint, h, size))) {
            // No resize needed
            return new DimensionConstrain() {};
        }

        // One factor scales both sides: side Width, size 800 and a 1600x1200 image give 0.5 and
        // 800x600; Min with a 600x450 image gives 800x600 too.
        final double factor = side.equals("Width") ? (double) size / w : (double) size / h;
        return new DimensionConstrain() {
            @Override
            public final Dimension getDimension(Dimension otherDimension) {
                if (side.equals("Width")) {
                    return new Dimension(size, (int) Math.round(h * factor));
                }
                return new Dimension((int) Math.round(w * factor), size);
            }
        };
    }

    /**
     * An unknown constraint name never fits, so the image is always resized to the given size.
     */
    private boolean doesFit(String constraint, int actualSize, int wishSize) {
        if ((constraint.equals("Min") && actualSize >= wishSize)
                || (constraint.equals("Set") && actualSize == wishSize)
                || (constraint.equals("Max") && actualSize <= wishSize)) {
            return true;
        }
        return false;
    }
}
