package com.quabelix.decoration.filter;

import com.quabelix.ui.GraphicsUtils;
import com.quabelix.util.NoObfuscation;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jdesktop.swingx.image.AbstractFilter;

/**
 * Create an image using other buffered op
 * Abstract class for buffered image operations
 */
@NoObfuscation
public abstract class AbstractBufferedOp extends AbstractFilter {

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		// With no destination given, one is created at the size getBounds2D reports for the
		// source; the colour model passed in is not used by createCompatibleDestImage.
		if (dest == null)
			dest = createCompatibleDestImage(src, src.getColorModel());
		transform(src, dest);
		return dest;
	}

	
	/**
	 * Writes the result for src into dest. When called from filter, dest is never null.
	 */
	public abstract void transform(BufferedImage src, BufferedImage dest);

   /**
    * Applies the operation from the source image to the destination image
    */
   public void applyOp(BufferedImage src, BufferedImage dest) {
      transform(src, dest);
   }

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src,
			ColorModel destCM) {
		Rectangle2D rect = getBounds2D(src);
		return GraphicsUtils.createImage((int) rect.getWidth(),
				(int) rect.getHeight());
	}

}
