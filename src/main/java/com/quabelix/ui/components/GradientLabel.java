package com.quabelix.ui.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A label whose background (when opaque) is a colour or a gradient, and whose image can be fitted to its size.
 */
public class GradientLabel extends JLabel {

    private Paint backgroundPaint;
    private boolean imageFit;

    public GradientLabel() {
        setHorizontalAlignment(CENTER);
    }

    public void setBackgroundPaint(Paint paint) {
        backgroundPaint = paint;
        repaint();
    }

    /** Whether the icon's image is scaled to fit the label, keeping its proportions. */
    public void setImageFit(boolean fit) {
        imageFit = fit;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy, so the paint and hints set here don't reach other painting; the copy is
        // disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        if (isOpaque()) {
            // The background paint, when set, replaces the background colour.
            g2d.setPaint(backgroundPaint == null ? getBackground() : backgroundPaint);
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }
        if (imageFit && getIcon() instanceof ImageIcon) {
            Image image = ((ImageIcon) getIcon()).getImage();
            // The smaller ratio fits both sides. A 200x100 image in a 100x100 label gives min(0.5,
            // 1.0) = 0.5, so it is drawn 100x50 at y 25.
            double scale = Math.min((double) getWidth() / getIcon().getIconWidth(), (double) getHeight() / getIcon().getIconHeight());
            int width = (int) (getIcon().getIconWidth() * scale), height = (int) (getIcon().getIconHeight() * scale);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, null);
        } else {
            // paint rather than update, so the look and feel does not fill over the background
            // drawn above. With a fitted image the text is not drawn.
            ui.paint(g2d, this);
        }
        g2d.dispose();
    }
}
