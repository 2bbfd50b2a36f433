package com.quabelix.ui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Viewport that paints message lines in a dashed box while its list is empty on a plain or gradient background.
 */
public class TextBackgroundViewport extends JViewport {
	private String[] lines;
	private Color gradientColor;

	public TextBackgroundViewport() {
		// No lines: the empty list shows only the dashed box.
		this(new String[0]);
	}

	public TextBackgroundViewport(final String message) {
		super();
		lines = new String[1];
		lines[0] = message;
	}

	public TextBackgroundViewport(final String[] lines) {
		this.lines = lines;
	}

	/** The lines shown while the list is empty. */
	public void setBackgroundText(String... lines) {
		this.lines = lines;
		repaint();
	}

	/** The background goes from the view's background at the top to this colour at the bottom. */
	public void setBackgroundGradientColor(Color color) {
		gradientColor = color;
		// Simple scrolling repaints the whole viewport; the copying modes would move the gradient
		// with the contents.
		setScrollMode(SIMPLE_SCROLL_MODE); // the gradient stays in place
		repaint();
	}

	/** A scroll pane that shows the view in this viewport. */
	public JScrollPane createScrollPane(Component view) {
		JScrollPane scrollPane = new JScrollPane();
		// The view is set first, so setView makes it transparent and the background of this
		// viewport shows through it.
		setView(view);
		scrollPane.setViewport(this);
		return scrollPane;
	}

	@Override
	public final void paintComponent(final Graphics g) {
		super.paintComponent(g);
		// The paint and stroke are put back afterwards, since this graphics is shared with the
		// painting after this.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Save current painting properties
		Paint savePaint = g2d.getPaint();
		Stroke saveStroke = g2d.getStroke();
		// Erase the view background
		g2d.setPaint(getView().getBackground());
		if (gradientColor != null) {
			// The gradient spans the viewport's height, not the view's.
			g2d.setPaint(new GradientPaint(0, 0, getView().getBackground(), 0, getHeight(), gradientColor));
		}
		g2d.fillRect(0, 0, getWidth(), getHeight());
		// Only a JList with rows hides the message; any other view always shows it.
		if (getView() instanceof JList
				&& ((JList) getView()).getModel().getSize() > 0) {
			// Non-empty list: no message to draw
			g2d.setPaint(savePaint);
			return;
		}
		// Paint a gray rounded rectangle
		g2d.setPaint(Color.GRAY);
		// Dashes of 10 pixels with gaps of 10 pixels.
		float dash[] = { 10.0f, 10.0f };
		g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, 1f, dash, 0f));
		// Inset 5 pixels on every side, so the 2-pixel stroke stays inside.
		g2d.drawRoundRect(5, 5, getWidth() - 10, getHeight() - 10, 10, 10);
		g2d.setStroke(saveStroke);
		
		// Draw message lines (twice)
		drawLines(g2d, lines);
		drawLines(g2d, lines);
		
		// Restore start paint
		g2d.setPaint(savePaint);
	}
	
	private void drawLines(final Graphics2D g2d, String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			Rectangle2D rect = g2d.getFontMetrics().getStringBounds(line, g2d);
			// A line wider than the viewport is split at the first space at or after its middle
			// and the whole set is laid out again. "aaaa bb cc" splits at index 7 into "aaaa bb"
			// and "cc". A line with no such space is drawn as it is.
			if (rect.getWidth() > getWidth()) {
				String[] newLines = new String[lines.length + 1];
				if (i > 0) {
					System.arraycopy(lines, 0, newLines, 0, i);
				}
				int index = line.indexOf(" ", line.length() / 2);
				if (index != -1) {
					newLines[i] = line.substring(0, index);
					newLines[i + 1] = line.substring(index + 1);
					if (i < lines.length - 1) {
						System.arraycopy(lines, i + 1, newLines, i + 2,
								lines.length - i - 1);
					}
					drawLines(g2d, newLines);
					return;
				}
			}
		}
		int lineHeight = g2d.getFontMetrics().getHeight();
		// The block of lines is centred on the middle: 3 lines of height 15 in 100 pixels have
		// baselines at 42, 57 and 72.
		int linePos = (getHeight() / 2) + (lineHeight / 2);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			Rectangle2D rect = g2d.getFontMetrics().getStringBounds(line, g2d);
			// Centred, but never starting left of x = 10.
			int x = (int) Math.max(10, (getWidth() / 2) - (rect.getWidth() / 2));
			int y = linePos + (i - lines.length / 2) * lineHeight;
			g2d.drawString(line, x, y);
		}
	}
	
	/**
	 * The view must be a JComponent; it is made transparent so the background painted here shows.
	 */
	@Override
	public final void setView(final Component v) {
		((JComponent)v).setOpaque(false);
		super.setView(v);
	}
}
