/*
 * Applies a deco effect as if the image were shifted, then cuts the result back to the destination
 * size. transform pads the source onto a larger canvas so the canvas center sits X and Y pixels
 * away from the source's center, filters that canvas with a fresh DecoFileOp, and copies back the
 * window where the source lies. getBounds2D sizes the output from the unpadded source.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.GraphicsUtils;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class RecenterDecoOp extends AbstractBufferedOp {

    private String effect;
    private String imageUrl;
    private String x;
    private String y;

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    @Override
    public void transform(BufferedImage src, BufferedImage destination) {
        int w = src.getWidth();
        int h = src.getHeight();
        int finalW = destination.getWidth();
        int finalH = destination.getHeight();

        // The offsets are parsed against the source width and height, not the destination size.
        int trueX = ParameterPanelFactory.parseScaledOffset(w, x);
        int trueY = ParameterPanelFactory.parseScaledOffset(h, y);

        // Build the new image with the offset
        int newW = Math.max(w, finalW) + (Math.abs(trueX) << 1);
        // The padding is twice the offset so the offset is kept whichever side the source is
        // placed on: w=100, finalW=100, trueX=10 gives newW=120.
        int newH = Math.max(h, finalH) + (Math.abs(trueY) << 1);
        BufferedImage image = GraphicsUtils.createImage(newW, newH);
        Graphics2D g = image.createGraphics();
        // A positive offset puts the source at the left, so the canvas center (60 for newW=120)
        // lies 10 px right of the source center (50); trueX=-10 puts it at 20, and the center
        // falls 10 px to the left.
        int destX = trueX > 0 ? 0 : newW - w;
        int destY = trueY > 0 ? 0 : newH - h;
        g.drawImage(src, destX, destY, null);
        g.dispose();
        
        // Apply the effect
        DecoFileOp op = new DecoFileOp();
        op.setDecoUrl(effect);
        op.setImageUrl(imageUrl);
        // A new DecoFileOp per call means effect and image URL changes take effect on the next
        // transform.
        BufferedImage newImage = op.filter(image, null);
        
        // Cut the image to the final size
        Graphics2D dg = destination.createGraphics();
        // Copies the window starting at destX/destY, where the source was drawn, at the same
        // scale, so only the shifted effect changes.
        dg.drawImage(newImage, 0, 0, finalW, finalH, destX, destY, destX + finalW, destY + finalH, null);
        dg.dispose();
    }
    
    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        // Assume the effects won't alter the size of the image
        DecoFileOp op = new DecoFileOp();
        op.setDecoUrl(effect);
        op.setImageUrl(imageUrl);
        return op.getBounds2D(src);
    }
}
