/*
 * Reports to the panel whether the filter list holds any filters, recomputing from the model's
 * current size after each addition or removal.
 */
package com.quabelix.decoration;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Listens to the filter list and enables saving when some filters are added
 */
final class ListSizeListener implements ListDataListener
{
    private FilterListPanel panel;

    ListSizeListener(FilterListPanel panel)
    {
        this.panel = panel;
    }

    public final void intervalAdded(ListDataEvent e)
    {
        panel.setFilterAdded(panel.filterList.getModel().getSize() > 0);
    }

    public final void intervalRemoved(ListDataEvent e)
    {
        panel.setFilterAdded(panel.filterList.getModel().getSize() > 0);
    }

    /**
     * Edits to existing entries leave the size unchanged, so the flag needs no update.
     */
    public final void contentsChanged(ListDataEvent e)
    {
    }
}
