package com.quabelix.decoration.filter;

import com.jhlabs.image.PerspectiveFilter;

import java.awt.image.BufferedImage;

/**
 * Bend the image to one side or corner
 */
public class BendOp extends AbstractBufferedOp {

   private String side;
   private float scale;
   private PerspectiveFilter perspective;

   public BendOp() {
      perspective = new PerspectiveFilter();
   }

   public void setScale(float scale) {
      this.scale = scale;
   }

   public void setSide(String side) {
      this.side = side;
   }

   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      int width = (int) (src.getWidth() * scale);
      int loss = src.getWidth() - width;
      int ulx = 0, uly = 0;
      int urx = src.getWidth(), ury = 0;
      int lrx = src.getWidth(), lry = src.getHeight();
      int llx = 0, lly = src.getHeight();

      if (side.equals("N") || side.equals("S")) {
         int height = (int) (src.getHeight() * scale);
         loss = src.getHeight() - height;
         if (side.equals("N")) {
            ulx += loss / 2;
            urx -= loss / 2;
         } else {
            llx += loss / 2;
            lrx -= loss / 2;
         }
      }
      
      if (side.equals("NW"))
         lly = src.getHeight() - loss;
      
      if (side.equals("NE"))
         lry = src.getHeight() - loss;
      
      if (side.equals("E")) {
         ury += loss / 2;
         lry -= loss / 2;
      }
      
      if (side.equals("SE"))
         ury += loss;
      
      if (side.equals("SW"))
         uly += loss;

      if (side.equals("W")) {
         uly += loss / 2;
         lly -= loss / 2;
      }
      
      perspective.setCorners(ulx, uly, urx, ury, lrx, lry, llx, lly);
      perspective.filter(src, dest);
   }
}
