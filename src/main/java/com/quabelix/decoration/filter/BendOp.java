/*
 * Bends an image by moving the corners of a PerspectiveFilter: the edge or corner named by a
 * compass code is pulled in by the scale, then the filter maps the source into the target.
 * transform and applyOp follow this path with separate PerspectiveFilter instances, and side must
 * be set before either runs, or equals is called on null.
 */
package com.quabelix.decoration.filter;

import com.jhlabs.image.PerspectiveFilter;

import java.awt.image.BufferedImage;

/**
 * Bend the image to one side or corner
 */
public class BendOp extends AbstractBufferedOp {

	private String side;
	private float scale;
	private PerspectiveFilter p = new PerspectiveFilter();
   private PerspectiveFilter perspective;

	public BendOp() {
		// No argument
      perspective = new PerspectiveFilter();
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setSide(String side) {
		this.side = side;
	}

	/**
	 * Bend the image by using a transformation with the scale defined in
	 * argument and on the side specified.
	 */
	@Override
	public void transform(BufferedImage source,	BufferedImage target) {
		// Example: a 200x100 image at scale 0.75 gives scaledWidth 150 and widthLess 50, so for N
		// the top corners move to x 25 and 175, centring a 150 wide top edge.
		int scaledWidth = (int) (source.getWidth() * scale);
		int scaledHeight = (int) (source.getHeight() * scale);
		int widthLess = source.getWidth() - scaledWidth;
		int heightLess = source.getHeight() - scaledHeight;
		// Corners
		int x1 = 0;
		int y1 = 0;
		int x2 = source.getWidth();
		int y2 = 0;
		int x3 = source.getWidth();
		int y3 = source.getHeight();
		int x4 = 0;
		int y4 = source.getHeight();
		// Change
		if (side.equals("N") || side.equals("S")) {
			if (side.equals("N")) {
				x1 = widthLess / 2;
				x2 = source.getWidth() - x1;
			} else {
				x4 = widthLess / 2;
				x3 = source.getWidth() - x4;
			}
		}
		// NW moves the bottom-left corner to (scaledWidth, scaledHeight); for 200x100 at 0.75 that
		// is (150, 75).
		if (side.equals("NW")) {
			x4 = source.getWidth() - widthLess;
			y4 = source.getHeight() - heightLess;
		}
		if (side.equals("NE")) {
			x3 = source.getWidth() - widthLess;
			y3 = source.getHeight() - heightLess;
		}
		if (side.equals("E")) {
			y2 = heightLess / 2;
			y3 = source.getHeight() - y2;
		}
		if (side.equals("SE")) {
			y2 = heightLess;
		}
		if (side.equals("SW")) {
			y1 = heightLess;
		}
		if (side.equals("W")) {
			y1 = heightLess / 2;
			y4 = source.getHeight() - y1;
		}
		// Corners go clockwise from top-left; a side matching none of the codes leaves the full
		// rectangle, so the image passes through unbent.
		p.setCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		p.filter(source, target);
	}


   @Override
   public final void applyOp(BufferedImage src, BufferedImage dest) {
      int width = (int) (src.getWidth() * scale);
      int loss = src.getWidth() - width;
      int ulx = 0, uly = 0;
      int urx = src.getWidth(), ury = 0;
      int lrx = src.getWidth(), lry = src.getHeight();
      int llx = 0, lly = src.getHeight();

      // For N and S the loss is taken from the height, so 200x100 at 0.5 moves the top corners in
      // by 25 each; the other sides keep the width-based loss.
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
      
      // With the width-based loss, E on 200x100 at 0.5 gives a loss of 100, so the right corners
      // move in by 50 each.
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
