package com.quabelix.decoration.filter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * BufferedImage operator that apply a deco on top of the image based on the region
 *
 */
public class RegionOp extends AbstractBufferedOp {

    private String regionX;
    private String regionY;
    private String regionWidth;
    private String regionHeight;
    private String shape;
    private String decoUrl;
    private String imageUrl;
    private boolean outside;

    public void setDecoUrl(String decoUrl) {
        this.decoUrl = decoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRegionHeight(String regionHeight) {
        this.regionHeight = regionHeight;
    }

    public void setRegionWidth(String regionWidth) {
        this.regionWidth = regionWidth;
    }

    public void setRegionX(String regionX) {
        this.regionX = regionX;
    }

    public void setRegionY(String regionY) {
        this.regionY = regionY;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setOutside(boolean outside) {
        this.outside = outside;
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
