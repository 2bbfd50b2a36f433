package com.quabelix.decoration.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A 3x3 compass of direction radio buttons. The action command of each button is its direction code
 * (NW, N, NE, W, C, E, SW, S, SE), which the listener stores as the filter parameter.
 */
public class DirectionPanel extends JPanel {

    /**
     * The order is the grid read row by row, so index i sits in column i % 3 and row i / 3. NAMES
     * must stay parallel to this array.
     */
    private static final String[] DIRECTIONS = {"NW", "N", "NE", "W", "C", "E", "SW", "S", "SE"};
    private static final String[] NAMES = {"North-West", "North", "North-East", "West", "Center", "East", "South-West", "South", "South-East"};

    /**
     * @param withCenter        unused: the centre (C) is always a direction (the one caller passes true)
     * @param selectedDirection the direction selected first, may be null
     * @param listener          gets an action event with the direction as command when a direction is chosen
     */
    public DirectionPanel(boolean withCenter, String selectedDirection, ActionListener listener) {
        super(new GridLayout(3, 3));
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < DIRECTIONS.length; i++) {
            DirectionRadioButton button = new DirectionRadioButton(this, createIcon(i, Color.GRAY), createIcon(i, Color.BLUE),
                    DIRECTIONS[i], NAMES[i], listener, group, DIRECTIONS[i].equals(selectedDirection));
            button.setToolTipText(NAMES[i]);
            add(button);
        }
    }

    /** Draws an arrow from the centre towards the direction (a dot for the centre). */
    private static Icon createIcon(int index, Color color) {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.setStroke(new BasicStroke(2f));
        // dx and dy range from -1 to 1. For index 2 (NE), dx = 1 and dy = -1, and atan2(-1, 1) is
        // -45°. Because y grows downward, the arrow points up and right.
        int dx = index % 3 - 1;
        int dy = index / 3 - 1;
        if (dx == 0 && dy == 0) {
            g.fillOval(6, 6, 8, 8);
        } else {
            // Moves to the centre of the 20x20 image, so the rotation turns the arrow about the
            // centre.
            g.translate(10, 10);
            g.rotate(Math.atan2(dy, dx));
            g.drawLine(-7, 0, 7, 0);
            // The head's tip is at x = 8, just past the shaft end at 7.
            g.fillPolygon(new int[] {8, 2, 2}, new int[] {0, -5, 5}, 3);
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
