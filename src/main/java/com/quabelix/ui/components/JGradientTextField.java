/*
 * Paints a text field's background from the colour or gradient code it contains, over white so
 * transparent colours stay visible, then picks black or white text by brightness before Swing
 * draws the text.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.ColorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JTextField;

/**
 * A text field for a colour or gradient code, painted on the colour or gradient it holds.
 */
public class JGradientTextField extends JTextField {

    public JGradientTextField(int columns) {
        super(columns);
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        Paint paint = ColorUtils.stringToPaint(getSize(), getText());
        Color color = ColorUtils.stringToColor(getText(), false);
        g2d.setPaint(Color.WHITE);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setPaint(paint instanceof Color ? color : paint == null ? getBackground() : paint);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.dispose();
        // Weights sum to 1000, so 128000 means brightness under 128: blue (0,0,255) gives 29070
        // and white text, yellow gives 225930 and black text.
        boolean dark = color != null && color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114 < 128000;
        setForeground(dark ? Color.WHITE : Color.BLACK);
        super.paintComponent(g);
    }
}
