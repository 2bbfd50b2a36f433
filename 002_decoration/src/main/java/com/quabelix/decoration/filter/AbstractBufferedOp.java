package com.quabelix.decoration.filter;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jdesktop.swingx.image.AbstractFilter;

/**
 * Abstract class for buffered image operations
 */
public abstract class AbstractBufferedOp extends AbstractFilter {

   public BufferedImage filter(BufferedImage src, BufferedImage dest) {
      BufferedImage bufferedImage = dest;
      if (dest == null)
         bufferedImage = createCompatibleDestImage(src, src.getColorModel());
      applyOp(src, bufferedImage);
      return bufferedImage;
   }
 
   /**
    * Applies the operation from the source image to the destination image
    */
   public abstract void applyOp(BufferedImage src, BufferedImage dest);

   public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM) {
      if (dstCM == null)
         dstCM = src.getColorModel();
      Rectangle2D rectangle2D = getBounds2D(src);
      return new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster((int) rectangle2D.getWidth(), (int) rectangle2D.getHeight()), dstCM.isAlphaPremultiplied(), null);
   }
 }
