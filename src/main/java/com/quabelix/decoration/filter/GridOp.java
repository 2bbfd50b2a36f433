/*
 * Tiles the source image columns by rows times, with no gaps, each copy at its natural size.
 * getBounds2D sizes the output as the source size times the two counts. transform and applyOp fill
 * it with identical loops, where the column index sets x and the row index sets y. Both counts
 * start at 0, giving empty bounds until they are set.
 */
package com.quabelix.decoration.filter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Image processing to put the image in a grid
 * Create a mosaic of the image.
 */
public class GridOp extends AbstractBufferedOp {
  private int rows, columns;
  
  public void setColumns(int columns) {
    this.columns = columns;
  }

  public void setRows(int rows) {
    this.rows = rows;
  }
  
  @Override
  public void transform(BufferedImage source, BufferedImage dest) {
    Graphics2D g2d = dest.createGraphics();
    for (int i = 0; i < columns; i++) {
      for (int j = 0; j < rows; j++) {
        // A 100x80 source with 3 columns and 2 rows yields 300x160, and tile (2,1) lands at
        // (200,80).
        g2d.drawImage(source, source.getWidth() * i, source.getHeight() * j, null);
      }
    }
    g2d.dispose();
  }

  @Override
  public Rectangle2D getBounds2D(BufferedImage source) {
    return new Rectangle(0, 0, source.getWidth() * columns, source.getHeight() * rows);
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
}
