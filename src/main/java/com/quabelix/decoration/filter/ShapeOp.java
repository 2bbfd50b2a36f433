/*
 * Builds a rectangle, rounded rectangle, ellipse or arrow from string attributes and the source
 * image size, then either paints it over the image or uses it to cut the image. The setters store
 * the shape name, attributes, paint string and combine mode. transform and getBounds2D each
 * rebuild the shape from the current source through createShape, so attributes must be set before
 * either runs. shape composes the result: with "Crop" or "CropInside" it keeps the image only
 * inside or only outside the filled shape, and otherwise it fills the shape on top of the image.
 * applyOp is a separate path that always crops to the shape.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;
import com.quabelix.util.StringUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * Add a shape to the image (rectangle, round rectangle, ellipse, arrow).
 * BufferedImage operator that crop the shape of an image.
 */
public class ShapeOp extends AbstractBufferedOp {
    /**
     * Conversion factor used to express the snapping tolerance in radians.
     */
    private static final double ONE_DEGREE_IN_RADIAN = Math.PI / 180.0;
    // Angles within 2.5 degrees of a right angle are snapped to it
    private static final double ANGLE_TOLERANCE = 2.5 * ONE_DEGREE_IN_RADIAN;

    private String shapeName;
    /**
     * String attributes read by createShape: Width, Height, ArcWidth, ArcHeight, ArcMinSize and
     * Thickness; both putAttribute and putProperty write here.
     */
    private Properties attributes = new Properties();
    private String color;
    /**
     * Compared against "Crop" and "CropInside"; any other value, including null, fills the shape
     * over the image.
     */
    private String combine;

    public void setShape(String shapeName) {
        this.shapeName = shapeName;
    }

    public void putAttribute(String name, String value) {
        attributes.setProperty(name, value);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCombine(String combine) {
        this.combine = combine;
    }

    @Override
    public void transform(BufferedImage src, BufferedImage dest) {
        shape(src, dest, createShape(src));
    }

    /**
     * Apply the shape to the graphics according to attributes.
     */
    public void shape(BufferedImage src, BufferedImage dest, Shape shape) {
        Graphics2D g2d = dest.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // With no color the shape is filled with the graphics' default paint; the paint is sized
        // to the shape bounds so that gradients span the shape.
        if (color != null) {
            g2d.setPaint(ColorUtils.stringToPaint(shape.getBounds().getSize(), color));
        }
        // In crop modes the shape is filled first, so the composite that follows has destination
        // alpha to test against.
        if ("Crop".equals(combine) || "CropInside".equals(combine)) {
            // Draw color before the image to fill the shape
            g2d.fill(shape);
        }
        // Saved so that it can be restored once the image is drawn.
        Composite old = g2d.getComposite();
        if ("Crop".equals(combine)) {
            // Source In Destination -> Keep source only where destination exists
            g2d.setComposite(AlphaComposite.SrcIn);
        } else if ("CropInside".equals(combine)) {
            // Source Out Destination -> Keep Source only where destination does not exists
            g2d.setComposite(AlphaComposite.SrcOut);
        }
        g2d.drawImage(src, 0, 0, null);
        if (!"Crop".equals(combine) && !"CropInside".equals(combine)) {
            // Draw color after the image on top of the image
            g2d.fill(shape);
        }
        g2d.setComposite(old);
        g2d.dispose();
    }

    /**
     * Create the shape object with the given attributes for the Op image.
     */
    private Shape createShape(BufferedImage src) {
        // Stays null when the shape name matches none of the known names.
        Shape shape = null;
        int shapeWidth = src.getWidth();
        String sizeStr = attributes.getProperty("Width");
        if (StringUtils.isNotBlank(sizeStr)) {
            // The source width is passed as the base for the Width attribute; without that
            // attribute the shape spans the full image width.
            shapeWidth = ParameterPanelFactory.parseScaledOffset(src.getWidth(), sizeStr);
        }
        int shapeHeight = src.getHeight();
        sizeStr = attributes.getProperty("Height");
        if (StringUtils.isNotBlank(sizeStr)) {
            shapeHeight = ParameterPanelFactory.parseScaledOffset(src.getHeight(), sizeStr);
        }
        // A blank or missing name falls back to a rectangle of the computed size.
        if (StringUtils.isBlank(shapeName) || shapeName.equals("Rectangle")) {
            shape = new Rectangle2D.Double(0, 0, shapeWidth, shapeHeight);
        } else if (shapeName.equals("RoundRectangle")) {
            // With ArcMinSize "true" both arc sizes are scaled against the smaller side, so a
            // 400x200 shape uses 200 as the base for ArcWidth and for ArcHeight, and equal values
            // give equal arcs.
            boolean arcMinSize = "true".equals(attributes.getProperty("ArcMinSize"));
            int minSize = Math.min(shapeWidth, shapeHeight);
            int arcWidthInPixels = ParameterPanelFactory.parseScaledOffset(arcMinSize ? minSize : shapeWidth, attributes.getProperty("ArcWidth"));
            int arcHeightInPixels = ParameterPanelFactory.parseScaledOffset(arcMinSize ? minSize : shapeHeight, attributes.getProperty("ArcHeight"));
            shape = new RoundRectangle2D.Double(0, 0, shapeWidth, shapeHeight, arcWidthInPixels, arcHeightInPixels);
        } else if (shapeName.equals("Ellipse")) {
            shape = new Ellipse2D.Double(0, 0, shapeWidth, shapeHeight);
        } else if (shapeName.equals("Arrow")) {
            sizeStr = attributes.getProperty("Thickness");
            // The default thickness is a tenth of width plus height, so 400x200 gives 60; an
            // explicit Thickness is scaled against half that sum, here 300.
            int thickness = (shapeWidth + shapeHeight) / 10;
            if (StringUtils.isNotBlank(sizeStr)) {
                thickness = ParameterPanelFactory.parseScaledOffset((shapeWidth + shapeHeight) / 2, sizeStr);
            }
            // The arrow runs along the vertical middle from the left edge to the right edge;
            // createArrow puts the head at the first point, so the arrow points left.
            shape = createArrow(new Point(0, shapeHeight / 2), new Point(shapeWidth, shapeHeight / 2), thickness);
        }
        return shape;
    }

    /**
     * Create an arrow shape
     */
    public static Shape createArrow(Point a, Point b, int thickness) {
        // The direction from a to b, snapped to a right angle when close, is used only for the
        // final rotation; the outline itself is built horizontally.
        double angle = Math.atan2(b.y - a.y, b.x - a.x);
        angle = roundAngle(angle);
        double length = Point2D.distance(a.x, a.y, b.x, b.y);
        Point c = new Point(a);
        // c is the tail end, placed length pixels to the right of a before the rotation.
        c.translate((int) length, 0);
        // Worked example for thickness 20 and length 300: t is 10, r is 28 and m is 100, so each
        // barb reaches 100 pixels back and 100 pixels up or down from the tip.
        int t = thickness / 2;
        int r = (int) (thickness * Math.sqrt(2));
        int m = (int) length / 3;
        Path2D.Double path = new Path2D.Double();
        // The path starts at the tip and traces the upper barb and the top of the shaft to the
        // tail, then the bottom of the shaft and the lower barb back to the tip.
        path.moveTo(a.x, a.y);
        path.lineTo(a.x + m, a.y - m);
        path.lineTo(a.x + m + t, a.y - m + t);
        path.lineTo(a.x + r, a.y - t);
        path.lineTo(c.x, c.y - t);
        path.lineTo(c.x, c.y + t);
        path.lineTo(a.x + r, a.y + t);
        path.lineTo(a.x + m + t, a.y + m - t);
        path.lineTo(a.x + m, a.y + m);
        path.lineTo(a.x, a.y);
        path.closePath();
        AffineTransform at = new AffineTransform();
        // Rotating around a keeps the tip on a while turning the shaft toward b.
        at.rotate(angle, a.x, a.y);
        path.transform(at);
        return path;
    }

    /**
     * Snaps an angle within ANGLE_TOLERANCE of a multiple of 90 degrees to that exact multiple: 88
     * degrees becomes 90, while 93 degrees is left unchanged. The -180 check runs on its own, and
     * after it only the first matching branch of the else-if chain applies.
     */
    private static double roundAngle(double angle) {
        if (angle > -Math.PI - ANGLE_TOLERANCE && angle < -Math.PI + ANGLE_TOLERANCE) {
            // -180 = 180°
            angle = -Math.PI;
        }
        if (angle > -Math.PI / 2 - ANGLE_TOLERANCE && angle < -Math.PI / 2 + ANGLE_TOLERANCE) {
            // -90° = 270°
            angle = -Math.PI / 2;
        } else if (angle > -ANGLE_TOLERANCE && angle < ANGLE_TOLERANCE) {
            // -0° = 0° = 360°
            angle = 0;
        } else if (angle > Math.PI / 2 - ANGLE_TOLERANCE && angle < Math.PI / 2 + ANGLE_TOLERANCE) {
            // 90°
            angle = Math.PI / 2;
        } else if (angle > Math.PI - ANGLE_TOLERANCE && angle < Math.PI + ANGLE_TOLERANCE) {
            // 180°
            angle = Math.PI;
        } else if (angle > 3 * Math.PI / 2 - ANGLE_TOLERANCE && angle < 3 * Math.PI / 2 + ANGLE_TOLERANCE) {
            // 270°
            angle = 3 * Math.PI / 2;
        } else if (angle > 2 * Math.PI - ANGLE_TOLERANCE && angle < 2 * Math.PI + ANGLE_TOLERANCE) {
            // 360°
            angle = 2 * Math.PI;
        }
        return angle;
    }

    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        Shape shape = createShape(src);
        // The bounds cover both the source and the shape, so a shape larger than the image
        // enlarges the output.
        int width = Math.max(src.getWidth(), shape.getBounds().width);
        int height = Math.max(src.getHeight(), shape.getBounds().height);
        return new Rectangle(0, 0, width, height);
    }

    public final void putProperty(String name, String value) {
        attributes.setProperty(name, value);
    }

    @Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
        // Always crops: the shape is filled with the default paint, then SrcIn keeps the source
        // only where that fill left alpha. color and combine are not read here.
        Graphics2D graphics = dst.createGraphics();
        Shape clip = createShape(src);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.fill(clip);
        Composite originalComposite = graphics.getComposite();
        graphics.setComposite(AlphaComposite.SrcIn);
        graphics.drawImage(src, 0, 0, null);
        graphics.setComposite(originalComposite);
        graphics.dispose();
    }
}
