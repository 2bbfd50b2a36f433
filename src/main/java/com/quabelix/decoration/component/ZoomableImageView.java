/*
 * A JXImageView that paints a checkerboard behind its image and zooms by a factor of 1.2 on the
 * mouse wheel, anchored at the pointer. It can also show an overlay image to the right of a
 * vertical divider that follows the mouse. With an overlay set, the main image is clipped left of
 * dividerX and the overlay, scaled and centred at the same location, right of it. Dragging is
 * allowed only with shift held at the last press, release, enter or exit, and never while an
 * overlay is shown.
 */
package com.quabelix.decoration.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;

import javax.swing.JTextArea;

import org.jdesktop.swingx.JXImageView;
import org.jdesktop.swingx.color.ColorUtil;

/**
 * Displays an image on a checkered background with mouse wheel zoom and an
 * optional overlay image shown right of a divider that follows the mouse.
 */
public final class ZoomableImageView extends JXImageView implements MouseListener, MouseWheelListener {

	private Paint checkerPaint;
	private boolean shiftPressed;
	private Image overlayImage;
	private MouseMotionListener dividerListener;
	/**
	 * -1 while no overlay is set. Otherwise it is the divider's x position in component pixels,
	 * starting at half the width.
	 */
	private int dividerX = -1;
	/**
	 * Set only during a wheel event so setScale knows where to anchor the zoom. Null means the
	 * scale changes about the current location.
	 */
	private Point zoomPoint;
	/**
	 * A stored flag only: wheel zooming clears it, and isZoomFit, isWheelZooming, setZoomFit and
	 * setWheelZooming all read or write this one field.
	 */
	private boolean zoomFit;

	public ZoomableImageView() {
		super();
		// Checker tiles of size 50 that combine the text area background with light grey.
		checkerPaint = ColorUtil.getCheckerPaint(new JTextArea().getBackground(), new Color(215, 215, 215), 50);
		addMouseListener(this);
		addMouseWheelListener(this);
	}

	protected final void paintComponent(Graphics g) {
		((Graphics2D) g).setPaint(checkerPaint);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (getImage() != null) {
			g = g.create(); // a copy for the clip and hints, disposed below: Swing paints the border and children with g
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			// The image location is its centre, defaulting to the component centre, so topLeft is
			// the centre minus half the scaled size. For example, a 200-wide image at scale 1.5
			// centred at x=400 starts at 400 - 150 = 250.
			Point2D location = new Point2D.Double(getWidth() / 2d, getHeight() / 2d);
			if (getImageLocation() != null) {
				location = getImageLocation();
			}
			Point2D topLeft = new Point2D.Double();
			double width = getImage().getWidth(null) * getScale();
			double height = getImage().getHeight(null) * getScale();
			topLeft.setLocation(location.getX() - width / 2d, location.getY() - height / 2d);
			if (overlayImage != null) {
				// The main image is visible only left of the divider.
				g.setClip(0, 0, dividerX, getHeight());
			}
			g.drawImage(getImage(), (int) topLeft.getX(), (int) topLeft.getY(), (int) width, (int) height, null);

			if (overlayImage != null) {
				// The translucent divider line is drawn only when the divider is clear of both
				// edges. The clip is reset first so the line spans the full height.
				if (dividerX > 2 && dividerX < getWidth() - 5) {
					g.setClip(null);
					g.setColor(new Color(255, 255, 255, 128));
					g.drawRect(dividerX - 1, 0, 2 + 1, getHeight());
				}
				// A small mark near the top at the divider, drawn even when the full line is
				// skipped, in whatever colour the graphics currently holds.
				g.drawRect(dividerX, 1, 1, 2);
				topLeft = new Point2D.Double();
				width = overlayImage.getWidth(null) * getScale();
				height = overlayImage.getHeight(null) * getScale();
				topLeft.setLocation(location.getX() - width / 2d, location.getY() - height / 2d);
				// The overlay is clipped to the area right of the divider and centred on the same
				// location as the main image, so the two line up when they share a size.
				g.setClip(dividerX, 0, getWidth(), getHeight());
				g.drawImage(overlayImage, (int) topLeft.getX(), (int) topLeft.getY(), (int) width, (int) height, null);
			}
			g.dispose();
		}
	}

	/**
	 * Keeps the image point under zoomPoint fixed by moving the centre away from it by the scale
	 * ratio. For example, with the centre at 300, the pointer at 100 and the scale going from 1 to
	 * 1.2: dx = 200, mx = 240 - 200 = 40, so the centre moves to 340 and the point stays at 100.
	 */
	public final void setScale(double scale) {
		if (zoomPoint != null) {
			double multiplier = scale / getScale();
			Point2D location = new Point(getWidth() / 2, getHeight() / 2);
			if (getImageLocation() != null) {
				location = getImageLocation();
			}
			double dx = location.getX() - zoomPoint.getX();
			double dy = location.getY() - zoomPoint.getY();
			double mx = dx * multiplier - dx;
			double my = dy * multiplier - dy;
			double rx = location.getX() + mx;
			double ry = location.getY() + my;
			setImageLocation(new Point2D.Double(rx, ry));
		}
		super.setScale(scale);
	}

	public final boolean isDragEnabled() {
		if (super.isDragEnabled() && shiftPressed && overlayImage == null) {
			return true;
		} else {
			return false;
		}
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
		// Shift state is sampled on every press, release, enter and exit, and isDragEnabled reads
		// it.
		shiftPressed = e.isShiftDown();
	}

	public final void mouseReleased(MouseEvent e) {
		shiftPressed = e.isShiftDown();
	}

	public final void mouseEntered(MouseEvent e) {
		shiftPressed = e.isShiftDown();
	}

	public final void mouseExited(MouseEvent e) {
		shiftPressed = e.isShiftDown();
	}

	public final void mouseWheelMoved(MouseWheelEvent e) {
		double scale = getScale();
		// zoomPoint is set only around the setScale call, so other scale changes keep the centre
		// fixed.
		zoomPoint = e.getPoint();
		// Each event is one 1.2 step whatever the rotation's size. A rotation of 0 leaves the
		// scale unchanged but still clears zoomFit.
		if (e.getWheelRotation() > 0) {
			setScale(scale * 1.2);
		} else if (e.getWheelRotation() < 0) {
			setScale(scale / 1.2);
		}
		zoomPoint = null;
		zoomFit = false;
	}

	public final void setOverlayImage(Image overlayImage) {
		this.overlayImage = overlayImage;
		// Setting an overlay always puts the divider back in the middle, and null sets it to -1.
		this.dividerX = overlayImage == null ? -1 : getWidth() / 2;
		// The motion listener is added once and removed when the overlay is cleared, so replacing
		// one overlay with another keeps a single listener.
		if (overlayImage != null && dividerListener == null) {
			this.dividerListener = new MouseMotionAdapter() {
				public final void mouseMoved(MouseEvent e) {
					dividerX = e.getX();
					repaint();
				}
			};
			addMouseMotionListener(dividerListener);
		} else if (overlayImage == null && dividerListener != null) {
			removeMouseMotionListener(dividerListener);
			dividerListener = null;
		}
		repaint();
	}

	public final Image getOverlayImage() {
		return overlayImage;
	}

	public final void setSplitImage(Image splitImage) { setOverlayImage(splitImage); }

	public final Image getSplitImage() { return getOverlayImage(); }

	public final boolean isZoomFit() { return zoomFit; }

	public final void setZoomFit(boolean zoomFit) { setWheelZooming(zoomFit); }

	public final boolean isWheelZooming() {
		return zoomFit;
	}

	public final void setWheelZooming(boolean wheelZooming) {
		this.zoomFit = wheelZooming;
	}
}
