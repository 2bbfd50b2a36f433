package com.quabelix.decoration.filter;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * BufferedImage operator that draws a rounded rectangle border on the image.
 *
 */
public class RoundRectangleOp extends AbstractBufferedOp {

    private String thickness;
    private Paint color;
	private float arcWidth;
	private float arcHeight;

    public void setArcHeight(float arcHeight) {
		this.arcHeight = arcHeight;
	}

	public void setArcWidth(float arcWidth) {
		this.arcWidth = arcWidth;
	}

	public void setColor(Paint color) {
        this.color = color;
    }

    public void setThickness(String thickness) {
        this.thickness = thickness;
    }

    @Override
    public final void applyOp(BufferedImage src, BufferedImage dst) {
        Graphics2D graphics = dst.createGraphics();
        graphics.drawImage(src, 0, 0, null);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Paint oldPaint = graphics.getPaint();
        Stroke oldStroke = graphics.getStroke();
        graphics.setPaint(color);
        int t = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness);
        graphics.setStroke(new BasicStroke(t));
        int arcW = (int) (arcWidth * src.getWidth());
        int arcH = (int) (arcHeight * src.getHeight());
        int half = ParameterPanelFactory.parsePercentValue(src.getWidth(), thickness) / 2;
        int num = 1;
        if (half == 0) {
            half = 1;
            num = 0;
        }
		graphics.draw(new RoundRectangle2D.Double(half - 1, half - 1,
                src.getWidth() - t + num, src.getHeight() - t + num, arcW, arcH));
        graphics.setPaint(oldPaint);
        graphics.setStroke(oldStroke);
        graphics.dispose();
    }
}
