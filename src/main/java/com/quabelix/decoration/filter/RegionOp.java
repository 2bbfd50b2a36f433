/*
 * Draws a deco either inside or outside a rectangle or ellipse region of the image. In the default
 * mode the deco is applied to the whole image and clipping decides where the deco shows and where
 * the original shows. In the onRegion mode only the selected part is cut out, filtered on its own
 * and centered back over the original. Region values are parsed against the image size on each
 * call, and a fresh DecoFileOp is made each time from the deco and image URLs.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * BufferedImage operator that apply a deco on top of the image based on the region
 */
public class RegionOp extends AbstractBufferedOp {

    private String decoUrl;
    private String imageUrl;
    private String regionX;
    private String regionY;
    private String regionWidth;
    private String regionHeight;
    /**
     * Any value other than "Rectangle" produces an ellipse in createShape and applyOp.
     */
    private String shape; // "Rectangle" or "Ellipse"
    /**
     * When true, transform uses onRegion instead of clipping.
     */
    private boolean onRegion;
    /**
     * Swaps which side of the region gets the deco.
     */
    private boolean outside;

    public void setDecoUrl(String url) {
        this.decoUrl = url;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setRegionHeight(String heightPercentage) {
        regionHeight = heightPercentage;
    }

    public void setRegionWidth(String widthPercentage) {
        regionWidth = widthPercentage;
    }

    public void setRegionX(String xPercentage) {
        regionX = xPercentage;
    }

    public void setRegionY(String yPercentage) {
        regionY = yPercentage;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setOnRegion(boolean onRegion) {
        this.onRegion = onRegion;
    }

    public void setOutside(boolean outside) {
        this.outside = outside;
    }

    @Override
    public void transform(BufferedImage src, BufferedImage destination) {
        if (onRegion) {
            onRegion(src, destination);
            return;
        }
        DecoFileOp op = new DecoFileOp();
        op.setDecoUrl(decoUrl);
        op.setImageUrl(imageUrl);
        // The deco output is stretched to the source size when drawn below, so a differently sized
        // result still covers the image.
        BufferedImage image = op.filter(src, null);
        Shape region = createShape(src);
        Graphics2D g2 = destination.createGraphics();
        Shape originalClip = g2.getClip();
        // The first drawing is clipped to everything outside the region, the second to the region
        // itself, so every pixel is painted once.
        g2.setClip(invert(region, src));
        if (outside) {
            g2.drawImage(image, 0, 0, src.getWidth(), src.getHeight(), null);
            g2.setClip(region);
            g2.drawImage(src, 0, 0, null);
        } else {
            g2.drawImage(src, 0, 0, null);
            g2.setClip(region);
            g2.drawImage(image, 0, 0, src.getWidth(), src.getHeight(), null);
        }
        g2.setClip(originalClip);
        g2.dispose();
    }

    protected void onRegion(BufferedImage src, BufferedImage destination) {
        DecoFileOp op = new DecoFileOp();
        op.setDecoUrl(decoUrl);
        op.setImageUrl(imageUrl);
        Shape region = createShape(src);
        Rectangle bounds = region.getBounds();

        // Create the ShapeOp
        ShapeOp selectionOp = new ShapeOp();
        selectionOp.setCombine("Crop");
        // Cleared first so any pixels the shape step leaves untouched stay transparent.
        GraphicsUtils.clearImage(destination); // Set destination to empty
        BufferedImage image;
        if (outside) {
            // Create a rectangle with the image size
            final Area area = new Area(new Rectangle(src.getWidth(), src.getHeight()));
            // Remove the region to only get the parts outside of it
            area.exclusiveOr(new Area(region));
            // In this mode the deco covers the whole image, so bounds span it and the placement
            // below starts at the origin.
            bounds = new Rectangle(src.getWidth(), src.getHeight());
            selectionOp.shape(src, destination, area);
            image = op.filter(destination, null);
        } else {
            selectionOp.shape(src, destination, region);
            // Avoid an exception when cropping the image...
            int x = Math.max(0, bounds.x);
            int y = Math.max(0, bounds.y);
            // Clamps the region to the image: bounds at x=-20 with width 100 on an 80 px image
            // give x=0 and w=80.
            int w = Math.min(bounds.width, destination.getWidth() - x);
            int h = Math.min(bounds.height, destination.getHeight() - y);
            if (w > 0 && h > 0) {
                image = op.filter(destination.getSubimage(x, y, w, h), null);
            } else {
                LogManager.logInfo("Incorrect region width or height: " + w + " x " + h);
                // With an empty region the destination itself is drawn back, so no deco is added.
                image = destination;
            }
        }

        // Copy source image on top of destination
        Graphics2D g = destination.createGraphics();
        g.setBackground(new Color(255, 255, 255, 0));
        // Clears to transparent so the source drawn next sets the base pixels.
        g.clearRect(0, 0, destination.getWidth(), destination.getHeight());
        g.drawImage(src, 0, 0, null);
        Rectangle2D imageBounds = image.getRaster().getBounds();
        int x = (int) (bounds.getWidth() / 2 - imageBounds.getWidth() / 2);
        // Centers the filtered piece in the region: bounds 100x50 at (10,20) and an 80x40 piece
        // give x=50-40+10=20, y=25-20+20=25.
        int y = (int) (bounds.getHeight() / 2 - imageBounds.getHeight() / 2);
        if (!outside) {
            x += bounds.x;
            y += bounds.y;
        }
        g.drawImage(image, x, y, null);
        g.dispose();
    }

    private Shape createShape(BufferedImage src) {
        int w = src.getWidth();
        int h = src.getHeight();

        int x = ParameterPanelFactory.parseScaledOffset(w, regionX);
        int y = ParameterPanelFactory.parseScaledOffset(h, regionY);
        int rw = ParameterPanelFactory.parseScaledOffset(w, regionWidth);
        int rh = ParameterPanelFactory.parseScaledOffset(h, regionHeight);

        // A corner arc at least as large as the rectangle rounds it into an ellipse, because
        // RoundRectangle2D caps the arc at the rectangle size; 0 keeps sharp corners.
        int aw = shape.equals("Rectangle") ? 0 : w;
        int ah = shape.equals("Rectangle") ? 0 : h;
        return new RoundRectangle2D.Double(x, y, rw, rh, aw, ah);
    }

    /**
     * Inverse the shape to the whole image
     */
    private Shape invert(Shape shape, BufferedImage img) {
        // Create a rectangle with the image size
        final Area area = new Area(new Rectangle(img.getWidth(), img.getHeight()));
        // Remove the shape region
        area.subtract(new Area(shape));
        // The Area holds every image pixel not covered by the shape; parts of the shape beyond the
        // image add nothing.
        return area;
    }

    @Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
        DecoFileOp decoOp = new DecoFileOp();
        decoOp.setDecoUrl(decoUrl);
        decoOp.setImageUrl(imageUrl);
        BufferedImage decoImage = decoOp.filter(src, null);
        int width = src.getWidth();
        int height = src.getHeight();
        int x = ParameterPanelFactory.parsePercentValue(width, regionX);
        int y = ParameterPanelFactory.parsePercentValue(height, regionY);
        int w = ParameterPanelFactory.parsePercentValue(width, regionWidth);
        int h = ParameterPanelFactory.parsePercentValue(height, regionHeight);
        Shape clip = new RoundRectangle2D.Double(x, y, w, h, shape.equals("Rectangle") ? 0 : width, shape.equals("Rectangle") ? 0 : height);
        Graphics2D graphics = dst.createGraphics();
        Shape oldclip = graphics.getClip();
        if (outside) {
            // Drawing the deco over the whole image first and then the source inside the clip
            // leaves the deco only outside the region.
            graphics.drawImage(decoImage, 0, 0, src.getWidth(), src.getHeight(), null);
            graphics.setClip(clip);
            graphics.drawImage(src, 0, 0, null);
        } else {
            graphics.drawImage(src, 0, 0, null);
            graphics.setClip(clip);
            graphics.drawImage(decoImage, 0, 0, src.getWidth(), src.getHeight(), null);
        }
        graphics.setClip(oldclip);
        graphics.dispose();
    }
}
