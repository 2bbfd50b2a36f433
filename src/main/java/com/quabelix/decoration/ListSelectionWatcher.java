/*
 * Keeps the panel's filter-selected flag in step with the list by re-reading it on every selection
 * change.
 */
package com.quabelix.decoration;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionWatcher implements ListSelectionListener {
    private FilterListPanel panel;

    ListSelectionWatcher(FilterListPanel panel) {
        this.panel = panel;
    }

    public final void valueChanged(ListSelectionEvent e) {
        // True whenever at least one row is selected.
        panel.setFilterSelected(!panel.filterList.isSelectionEmpty());
    }
}
