package com.quabelix.decoration.filter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Create a mosaic of the image.
 */
public class GridOp extends AbstractBufferedOp {

	private int rows;
	private int columns;

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	@Override
	public final void applyOp(BufferedImage src, BufferedImage dest) {
		Graphics2D g = dest.createGraphics();
		for (int rx = 0; rx < columns; rx++) {
			for (int ry = 0; ry < rows; ry++) {
				g.drawImage(src, src.getWidth() * rx, src.getHeight() * ry, null);
			}
		}
		g.dispose();
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		return new Rectangle(0, 0, src.getWidth() * columns, src.getHeight() * rows);
	}
}
