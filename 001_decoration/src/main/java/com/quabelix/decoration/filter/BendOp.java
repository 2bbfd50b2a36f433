package com.quabelix.decoration.filter;

import com.jhlabs.image.PerspectiveFilter;

import java.awt.image.BufferedImage;

public class BendOp extends AbstractBufferedOp {

	private String side;
	private float scale;
	private PerspectiveFilter p = new PerspectiveFilter();

	public BendOp() {
		// No argument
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
		int sideLow = (int) (source.getWidth() * scale);
		int sideHigh = (int) (source.getHeight() * scale);
		int widthLess = source.getWidth() - sideLow;
		int heightLess = source.getHeight() - sideHigh;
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
				x1 = sideLow / 2;
				x2 = source.getWidth() - x1;
			} else {
				x4 = sideLow / 2;
				x3 = source.getWidth() - x4;
			}
		}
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
		p.setCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		p.filter(source, target);
	}

}
