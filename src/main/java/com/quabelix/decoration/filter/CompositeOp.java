/*
 * Composites two renderings of the same image: the first is drawn with the default composite, and
 * the second is drawn on top through the chosen blend or alpha rule at the set opacity. Each
 * rendering is either the source itself or the source run through a DecoFileOp for the configured
 * deco URL, with the image URL passed along. transform and applyOp follow the same steps and
 * differ only in how a failed alpha lookup is reported.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.LogManager;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.jdesktop.swingx.graphics.BlendComposite;
import org.jdesktop.swingx.graphics.BlendComposite.BlendingMode;

/**
 * Applies composite/blend effects
 * Apply a composite effect on an image
 *
 */
public class CompositeOp extends AbstractBufferedOp {
    
    /**
     * Starts at 0, so until setOpacity is called the upper layer is composited with zero opacity.
     */
    private float opacity;
    /**
     * Either a BlendingMode constant name or Alpha followed by an AlphaComposite field name; it
     * must be set before drawing, since a null effect fails at startsWith.
     */
    private String effect;
    private String decoURLSource;
    private String decoURLDestination;
    private String imageURL;

   public CompositeOp() {
      // Nothing to set
   }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setEffect(String effect) {
    	this.effect = effect;
    }
    
    public void setDecoURLSource(String decoURL) {
        this.decoURLSource = decoURL;
    }

    public void setDecoURLDestination(String decoURL) {
        this.decoURLDestination = decoURL;
    }
    
    public void setImageURL(String url) {
    	this.imageURL = url;
    }

	@Override
	public void transform(BufferedImage src, BufferedImage dest) {
		Graphics2D g2d = dest.createGraphics();
        // A null or empty deco source means the plain source forms the lower layer.
        if (decoURLSource == null || decoURLSource.equals("")) {
            g2d.drawImage(src, 0, 0, null);
        } else {
            DecoFileOp decoOp = new DecoFileOp();
            decoOp.setDecoUrl(decoURLSource);
            decoOp.setImageUrl(imageURL);
            g2d.drawImage(decoOp.filter(src, null), 0, 0, null);
        }
		Composite oldComp = g2d.getComposite();
		Composite newComp;
		if (effect.startsWith("Alpha")) {
			// Strips the five-letter Alpha prefix and reads the static AlphaComposite field of
			// that name by reflection. Only its rule is kept, so the opacity can be applied; a
			// name with no such field is logged and falls back to SrcIn at full alpha.
			String fieldName = effect.substring(5);
			try {
				Field field = AlphaComposite.class.getDeclaredField(fieldName);
				AlphaComposite alpha = (AlphaComposite) field.get(null);
				newComp = AlphaComposite.getInstance(alpha.getRule(), opacity);
			} catch (Exception e) {
				LogManager.logError(e);
				newComp = AlphaComposite.SrcIn;
			}
		} else {
			// valueOf throws IllegalArgumentException for a name that is not a BlendingMode
			// constant, e.g. a label that was not upper-cased.
			newComp = BlendComposite.getInstance(BlendComposite.BlendingMode.valueOf(effect), opacity);
		}
		g2d.setComposite(newComp);
        if (decoURLDestination == null || decoURLDestination.equals("")) {
            g2d.drawImage(src, 0, 0, null);
        } else {
            DecoFileOp decoOp = new DecoFileOp();
            decoOp.setDecoUrl(decoURLDestination);
            decoOp.setImageUrl(imageURL);
            g2d.drawImage(decoOp.filter(src, null), 0, 0, null);
        }
		g2d.setComposite(oldComp);
		g2d.dispose();
	}

   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      Graphics2D g2D = dest.createGraphics();
      String decoUrlSource = decoURLSource, decoUrlDestination = decoURLDestination, imageUrl = imageURL;
      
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
            AlphaComposite namedComposite = (AlphaComposite)field.get(null);
            composite = AlphaComposite.getInstance(namedComposite.getRule(), opacity);
         } catch (Exception e) {
            // Same fallback as transform, but the failure goes to standard error instead of to
            // LogManager.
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
