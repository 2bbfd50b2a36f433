package com.quabelix.ui.components;

import java.awt.Component;
import java.awt.Dimension;
import java.util.function.BiFunction;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

/**
 * A wrapping list of thumbnail cells: the renderer sets the text, icon and tooltip of each cell's label.
 */
public class ThumbnailList<T> extends AdvancedList<T> {

    /**
     * @param thumbnailLength the largest side of the thumbnails, in pixels
     * @param renderer fills the cell label for a value and gives it back
     */
    public ThumbnailList(int thumbnailLength, BiFunction<JLabel, T, JLabel> renderer) {
        setLayoutOrientation(HORIZONTAL_WRAP);
        // With a visible row count of -1 and horizontal wrapping, each row holds as many cells as
        // the width allows.
        setVisibleRowCount(-1);
        // Fixed cell sizes: thumbnails of 100 pixels give cells of 116 × 124.
        setFixedCellWidth(thumbnailLength + 16);
        setFixedCellHeight(thumbnailLength + 24);
        ToolTipManager.sharedInstance().registerComponent(this);
        setCellRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // The default renderer gets an empty text, not the value, so the value's toString
                // is not shown. The icon and tooltip are cleared because the same label serves
                // every cell.
                JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
                label.setIcon(null);
                label.setToolTipText(null);
                label.setOpaque(isSelected); // the viewport's background shows around the thumbnails
                label.setHorizontalAlignment(SwingConstants.CENTER);
                label.setHorizontalTextPosition(SwingConstants.CENTER);
                label.setVerticalTextPosition(SwingConstants.BOTTOM);
                // The cast is unchecked: every value is taken to be a T.
                return renderer.apply(label, (T) value);
            }
        });
    }

    /** Three rows of thumbnails, however many there are: the list wraps its cells to the width it is given */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // One cell wide; the wrapping gives as many columns as the width the list is laid out to.
        return new Dimension(getFixedCellWidth(), getFixedCellHeight() * 3);
    }
}
