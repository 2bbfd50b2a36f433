/*
 * Draws a border of nested outlines over a copy of the source image, in the shape chosen by type,
 * with a paint built from a color string, optional transparency, an optional fade and an optional
 * reversed fade direction. ButtonFilter fills the fields through the setters, transform reads all
 * of them on each call, and applyOp delegates to transform.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.Color;

/**
 * Filter to add a button effect to an image
 * Apply a 3D border around the image
 *
 */
public class ButtonOp extends AbstractBufferedOp {
    
    /**
     * Outline alpha from 0 to 1; the field starts at 0 until setOpacity is called.
     */
    private float opacity;
    /**
     * Thickness text, turned into a pixel count relative to the source width by
     * ParameterPanelFactory.parseScaledOffset.
     */
    private String thickness;
    private boolean softEdge;
    private boolean invert;
    private String color;
    private int type;

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setThickness(String thickness) {
        this.thickness = thickness;
    }

    public void setSoftEdge(boolean softEdge) {
        this.softEdge = softEdge;
    }
    
    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setType(int type) {
        this.type = type;
    }

	@Override
	public void transform(BufferedImage src, BufferedImage dest) {
		Graphics2D g2d = dest.createGraphics();
		g2d.drawImage(src, 0, 0, null);
		Paint restorePaint = g2d.getPaint();
		Composite restoreComposite = g2d.getComposite();
		if (opacity < 1) {
			AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
			g2d.setComposite(alphaComposite);
		}
		g2d.setPaint(ColorUtils.stringToPaint(new Dimension(dest.getWidth(), dest.getHeight()), color));
		int thick = ParameterPanelFactory.parseScaledOffset(src.getWidth(), thickness);
		// Each pass draws one outline inset by pos pixels on every side, so width and height
		// shrink by 2*pos (pos << 1); with invert, pos runs from thick down to 1 instead of from 0
		// up to thick-1.
		for (int i=0; i < thick; i++) {
			int pos = i;
			if (invert) {
			    pos = thick - i;
			}
			if (softEdge) {
				// Soft edge fades alpha linearly with the pass index: thick 4 and opacity 1 give
				// 1, 0.75, 0.5 and 0.25, so the outermost ring is strongest, or the innermost when
				// invert reverses the positions.
				AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity - opacity * ((float) i / thick));
				g2d.setComposite(alphaComposite);
			}
			if (type == 0) {
				g2d.draw3DRect(pos, pos, src.getWidth() - (pos << 1), src.getHeight() - (pos << 1), true);
			} else if (type == 1) {
				g2d.draw3DRect(pos, pos, src.getWidth() - (pos << 1), src.getHeight() - (pos << 1), false);
			} else if (type == 2) {
				g2d.drawRect(pos, pos, src.getWidth() - (pos << 1), src.getHeight() - (pos << 1));
			} else if (type == 3) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Arc sizes equal to the full image width and height round the rectangle into an
				// ellipse; type 4 uses the thickness as arc size instead, and a type outside 0 to
				// 4 draws no outline.
				g2d.drawRoundRect(pos, pos, src.getWidth() - (pos << 1), src.getHeight() - (pos << 1), src.getWidth(), src.getHeight());
			} else if (type == 4) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.drawRoundRect(pos, pos, src.getWidth() - (pos << 1), src.getHeight() - (pos << 1), thick, thick);
			}
		}
		g2d.setPaint(restorePaint);
		g2d.setComposite(restoreComposite);
		g2d.dispose();
	}

   public ButtonOp() {

   }

   public void setRaised(boolean raised) {
      setType(raised ? 0 : 1);
   }

   public void setColor(Color color) {
      this.color = ColorUtils.colorToString(color);
   }

   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      transform(src, dest); // draws the type chosen, raised (0) or lowered (1) as setRaised sets it
   }
}
