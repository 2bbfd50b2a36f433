package com.quabelix.decoration.filter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.jdesktop.swingx.graphics.BlendComposite;
import org.jdesktop.swingx.graphics.BlendComposite.BlendingMode;

/**
 * Apply a composite effect on an image
 */
public class CompositeOp extends AbstractBufferedOp {

   private float opacity; // 0 for fully transparent, 1 for non-transparent
   private String effect;
   private String decoUrlSource;
   private String decoUrlDestination;
   private String imageUrl;

   public CompositeOp() {

   }

   public void setOpacity(float opacity) {
      this.opacity = opacity;
   }

   public void setEffect(String effect) {
      this.effect = effect;
   }

   public void setDecoURLSource(String decoUrlSource) {
      this.decoUrlSource = decoUrlSource;
   }

   public void setDecoURLDestination(String decoUrlDestination) {
      this.decoUrlDestination = decoUrlDestination;
   }
   
   public void setImageURL(String imageUrl) {
      this.imageUrl = imageUrl;
   }
   
   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      Graphics2D g2D = dest.createGraphics();
      
      // Draw source
      if (decoUrlSource == null || decoUrlSource.equals("")) {
         g2D.drawImage(src, 0, 0, null);
      }
      else {
         DecoFileOp dfo = new DecoFileOp();
         dfo.setDecoUrl(decoUrlSource);
         dfo.setImageUrl(imageUrl);
         BufferedImage srcEffect = dfo.filter(src, null);
         g2D.drawImage(srcEffect, 0, 0, null);
      }
      // Hold the old composite
      Composite oldComposite = g2D.getComposite();
      Composite composite = null;
      
      // Set everything
      if (effect.startsWith("Alpha")) {
         String alphaEffect = effect.substring(5);
         try {
            Field field = AlphaComposite.class.getDeclaredField(alphaEffect);
            AlphaComposite composite1 = (AlphaComposite)field.get(null);
            composite = AlphaComposite.getInstance(composite1.getRule(), opacity);
         } catch (Exception e) {
            e.printStackTrace();
            composite = AlphaComposite.SrcIn;
         }
      } else { // BlendingMode
         BlendingMode blendingMode = BlendingMode.valueOf(effect);
         composite = BlendComposite.getInstance(blendingMode, opacity);
      }
      g2D.setComposite(composite);
      
      // Draw destination
      if (decoUrlDestination == null || decoUrlDestination.equals("")) {
         g2D.drawImage(src, 0, 0, null);
      }
      else {
         DecoFileOp dfo = new DecoFileOp();
         dfo.setDecoUrl(decoUrlDestination);
         dfo.setImageUrl(imageUrl);
         BufferedImage destEffect = dfo.filter(src, null);
         g2D.drawImage(destEffect, 0, 0, null);
      }
      // Restore composite
      g2D.setComposite(oldComposite);
      g2D.dispose();
   }
}
