package com.quabelix.decoration.filter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * BufferedImage operator that crop the shape of an image.
 */
public class ShapeOp extends AbstractBufferedOp {

    private String shape;
    private Properties properties = new Properties();

    public void setShape(String shape) {
        this.shape = shape;
    }

    public final void putProperty(String shape, String arc) {
        this.properties.setProperty(shape, arc);
    }

    @Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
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

    private Shape createShape(BufferedImage src) {
        Shape shape = null;
        if (this.shape.equals("RoundRectangle")) {
            // Define ARC and convert % to pixels
            int wArc = Integer.parseInt(properties.getProperty("ArcWidth"));
            int hArc = Integer.parseInt(properties.getProperty("ArcHeight"));
            wArc = src.getWidth() * wArc / 100;
            hArc = src.getHeight() * hArc / 100;
            shape = new RoundRectangle2D.Double(0, 0, src.getWidth(), src.getHeight(), wArc, hArc);
        }
        return shape;
    }

    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        Shape clip = createShape(src);
        return new Rectangle(0, 0, clip.getBounds().width, clip.getBounds().height);
    }

}
