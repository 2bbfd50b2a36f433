package com.quabelix.decoration.filter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Apply a 3D border around the image
 */
public class ButtonOp extends AbstractBufferedOp {

   private float opacity; // 0 for fully transparent, 1 for non-transparent
   private String thickness;
   private boolean raised;
   private boolean softEdge;
   private boolean invert;
   private Color color;

   public ButtonOp() {

   }

   public void setOpacity(float opacity) {
      this.opacity = opacity;
   }

   public void setThickness(String thickness) {
      this.thickness = thickness;
   }

   public void setRaised(boolean raised) {
      this.raised = raised;
   }

   public void setSoftEdge(boolean softEdge) {
      this.softEdge = softEdge;
   }

   public void setInvert(boolean invert) {
      this.invert = invert;
   }

   public void setColor(Color color) {
      this.color = color;
   }

   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      Graphics2D g2d = dest.createGraphics();
      g2d.drawImage(src, 0, 0, null);
      Color oldColor = g2d.getColor();
      Composite oldComposite = g2d.getComposite();
      if (opacity < 1)
         g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
      g2d.setColor(color);
      int thicknessInt = ParameterPanelFactory.parseSize(src.getWidth(), thickness);
      for (int i = 0; i < thicknessInt; i++) {
         int inc = i;
         if (invert)
            inc = thicknessInt - i;
         if (softEdge)
            // Reduce opacity using the number of iteration
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity - opacity * ((float) i / thicknessInt)));
         g2d.draw3DRect(inc, inc, src.getWidth() - (inc << 1), src.getHeight() - (inc << 1), raised);
      }
      g2d.setColor(oldColor);
      g2d.setComposite(oldComposite);
      g2d.dispose();
   }
}
