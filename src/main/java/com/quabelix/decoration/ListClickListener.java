package com.quabelix.decoration;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Open the add new filter panel when clicking after the last item of the list
 */
final class ListClickListener extends MouseAdapter {
    private FilterListPanel panel;

    ListClickListener(FilterListPanel panel) {
        this.panel = panel;
    }

    public final void mouseClicked(MouseEvent e) {
        int size = panel.filterList.getModel().getSize();

        Point p = e.getPoint();
        // An empty list opens the panel on any click, and the size check keeps getCellBounds from
        // being called with index -1.
        if ((size == 0) || (p.y > panel.filterList.getCellBounds(0, size - 1).height)) {
            panel.addFromList();
        }
    }
}
