/*
 * Resizes an image with the image-scaling library, taking target width, height, aspect ratio flag
 * and method from the attribute map. createDimension turns the attributes into a size rule,
 * createOperation builds the library op only when that rule changes the size, and transform either
 * runs it or copies the source. getBounds2D and createCompatibleDestImage use the same rule, so
 * the destination gets the new size.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.LogManager;
import com.mortennobel.imagescaling.DimensionConstrain;
import com.mortennobel.imagescaling.ResampleFilters;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import com.quabelix.ui.GraphicsUtils;

public class ResampleOp extends DelegateOp {

    @Override
    public void transform(BufferedImage src, BufferedImage dest) {
        createOperation(src);
        Graphics2D g2 = dest.createGraphics();
        if (operation == null) {
            // No size change: the source is copied unchanged.
            g2.drawImage(src, 0, 0, null);
        } else {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            operation.filter(src, dest);
        }
        g2.dispose();
    }

    @Override
    protected void createOperation(BufferedImage src) {
        DimensionConstrain dimension = createDimension(src);
        Dimension dim = new Dimension(src.getWidth(), src.getHeight());
        // When the rule keeps the size, no library op is built, which skips needless resampling.
        if (dim.equals(dimension.getDimension(dim))) {
            operation = null;
            return;
        }

        String method = (String) getAttributes().get("Method");
        operation = new com.mortennobel.imagescaling.ResampleOp(dimension);
        // Look up the matching static filter factory of ResampleFilters by name
        String factoryName = "get" + method + "Filter";
        if (method.equals("BiCubicHighFreqResponse")) {
            factoryName = "getBiCubicHighFreqResponse";
        }
        try {
            com.mortennobel.imagescaling.ResampleFilter filter = (com.mortennobel.imagescaling.ResampleFilter) ResampleFilters.class.getMethod(factoryName).invoke(null);
            ((com.mortennobel.imagescaling.ResampleOp) operation).setFilter(filter);
        } catch (Exception e) {
            // On failure the error is logged and the library op keeps the filter it was built
            // with.
            LogManager.logError(e);
        }
    }

    protected DimensionConstrain createDimension(BufferedImage src) {
        int width = ParameterPanelFactory.parseScaledOffset(src.getWidth(), (String) getAttributes().get("Width"));
        int height = ParameterPanelFactory.parseScaledOffset(src.getHeight(), (String) getAttributes().get("Height"));
        DimensionConstrain dimension;
        // KeepAspectRatio must have been set, since unboxing a missing value throws.
        boolean keepAspect = (Boolean) getAttributes().get("KeepAspectRatio");
        if (keepAspect) {
            // A max dimension fits the image inside width by height keeping its proportions; the
            // absolute one forces exactly that size.
            dimension = DimensionConstrain.createMaxDimension(width, height);
        } else {
            dimension = DimensionConstrain.createAbsolutionDimension(width, height);
        }
        return dimension;
    }

    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        Dimension srcDim = new Dimension(src.getWidth(), src.getHeight());
        DimensionConstrain dimension = createDimension(src);
        Dimension newSize = dimension.getDimension(srcDim);
        // The bounds start at the origin and hold only the new size.
        return new Rectangle2D.Double(0, 0, newSize.getWidth(), newSize.getHeight());
    }

    /** The destination has the resampled size (the delegate's own image would have the source size) */
    @Override
    public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
        Rectangle2D bounds = getBounds2D(src);
        // Sizing from getBounds2D keeps this image and the one transform fills the same size.
        return GraphicsUtils.createImage((int) bounds.getWidth(), (int) bounds.getHeight());
    }
}
