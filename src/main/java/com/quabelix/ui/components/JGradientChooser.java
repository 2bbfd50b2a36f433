/*
 * Edits a colour or two-colour gradient as a code string: the constructor splits the given code on
 * commas into start colour, end colour and direction, two buttons open colour dialogs that each
 * replace one colour, and a preview repaints from getGradient after every change. getGradient
 * rebuilds the code from the current fields, so it is the panel's only output. The transparency
 * flag is read by each dialog and, when turned off, also strips alpha from the stored colours.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor of a colour or gradient code (see {@link ColorUtils}): a start colour, an end colour and a direction.
 * Equal colours give a colour code.
 */
public class JGradientChooser extends JPanel {

    private static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
    private Color startColor, endColor;
    private final JComboBox<String> directionBox = new JComboBox<>(DIRECTIONS);
    private boolean transparencyAllowed = true;

    public JGradientChooser(String code) {
        // Zero rows with two columns puts the six children in three rows of two.
        super(new GridLayout(0, 2, 8, 8));
        setName("JGradientChooser");
        // The whole code is parsed for the start colour; a code that gives no colour starts from
        // white.
        startColor = ColorUtils.stringToColor(code);
        startColor = startColor == null ? Color.WHITE : startColor;
        String[] parts = code == null ? new String[0] : code.split(",");
        // Without a usable second part the end colour equals the start, so getGradient yields a
        // plain colour code.
        endColor = parts.length > 1 && ColorUtils.stringToColor(parts[1]) != null ? ColorUtils.stringToColor(parts[1]) : startColor;
        directionBox.setSelectedItem(parts.length > 2 ? parts[2].trim().toUpperCase() : "E");
        JComponent preview = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                ((Graphics2D) g).setPaint(ColorUtils.stringToPaint(getSize(), getGradient()));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        preview.setPreferredSize(new Dimension(120, 60));
        directionBox.addActionListener(e -> preview.repaint());
        add(colorButton("Start colour", true, preview));
        add(colorButton("End colour", false, preview));
        add(new JLabel("Direction"));
        add(directionBox);
        add(new JLabel("Preview"));
        add(preview);
    }

    private JButton colorButton(String title, boolean start, JComponent preview) {
        JButton button = new JButton(title);
        button.addActionListener(e -> {
            // A cancelled dialog returns null and leaves both colours unchanged.
            Color color = JColorChooser.showDialog(this, title, start ? startColor : endColor, transparencyAllowed);
            if (color != null) {
                color = transparencyAllowed ? color : ColorUtils.removeTransparency(color);
                startColor = start ? color : startColor;
                endColor = start ? endColor : color;
                preview.repaint();
            }
        });
        return button;
    }

    /** The colour code, or the gradient code "start,end,direction". */
    public String getGradient() {
        // With equal colours the code carries no direction.
        if (startColor.equals(endColor)) {
            return ColorUtils.colorToString(startColor);
        }
        return ColorUtils.colorToString(startColor) + "," + ColorUtils.colorToString(endColor) + ","
                + directionBox.getSelectedItem();
    }

    /** Whether the colours may be transparent; when not, they are made opaque. */
    public void setTransparencyAllowed(boolean allowed) {
        transparencyAllowed = allowed;
        if (!allowed) {
            startColor = ColorUtils.removeTransparency(startColor);
            endColor = ColorUtils.removeTransparency(endColor);
        }
    }
}
