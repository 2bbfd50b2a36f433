package com.quabelix.decoration.filter;

import com.quabelix.ui.GraphicsUtils;
import com.quabelix.util.StringUtils;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A filter that apply an effect on an other effect
 *
 */
public class EffectOnEffectOp extends AbstractBufferedOp {

	private String effect1;
	private String effect2;
	private String imageUrl;

	public void setEffect1(String effect1) {
		this.effect1 = effect1;
	}

	public void setEffect2(String effect2) {
		this.effect2 = effect2;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public void transform(BufferedImage src, BufferedImage destination) {
		Graphics2D g2 = destination.createGraphics();
		
		// The effects run on a separate image made compatible with src, not on src itself.
		BufferedImage destinationLocal = createCompatibleDestImage(src, src.getColorModel());
		DecoFileOp deco = new DecoFileOp();
		deco.setDecoUrl(effect1);
		deco.setImageUrl(imageUrl);
		destinationLocal = deco.filter(destinationLocal, null);
		// A blank Effect2 means only the first decoration is applied.
		if (StringUtils.isNotBlank(effect2)) {
			deco = new DecoFileOp();
			deco.setDecoUrl(effect2);
			deco.setImageUrl(imageUrl);
			destinationLocal = deco.filter(destinationLocal, null);
		}
		// The source is drawn first and the effect result over it, both at the origin.
		g2.drawImage(src, 0, 0, null);
		g2.drawImage(destinationLocal, 0, 0, null);
		g2.dispose();
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		Rectangle2D.Double originalSize = new Rectangle2D.Double(0, 0, src.getWidth(), src.getHeight());
		BufferedImage fake = GraphicsUtils.createFakeImage(src.getWidth(), src.getHeight());
		DecoFileOp deco = new DecoFileOp();
		deco.setDecoUrl(effect1);
		deco.setImageUrl(imageUrl);
		Rectangle2D deco1Size = deco.getBounds2D(fake);
		if (StringUtils.isBlank(effect2))
			return GraphicsUtils.max(deco1Size, originalSize);
		// The second decoration is sized from the first one's output size, matching the order used
		// in transform.
		fake = GraphicsUtils.createFakeImage((int) deco1Size.getWidth(), (int) deco1Size.getHeight());
		deco = new DecoFileOp();
		deco.setDecoUrl(effect2);
		deco.setImageUrl(imageUrl);
		Rectangle2D deco2Size = deco.getBounds2D(fake);
		return GraphicsUtils.max(deco2Size, originalSize);
	}
	
}
