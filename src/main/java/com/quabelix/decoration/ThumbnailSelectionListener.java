/*
 * Keeps the panel's image-selected flag in step with the list: it is true while at least one
 * thumbnail is selected, and it is updated on every selection event, including those fired
 * mid-adjustment.
 */
package com.quabelix.decoration;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener to check selections in the thumbnails list
 */
final class ThumbnailSelectionListener implements ListSelectionListener
{
    private ThumbnailsListPanel panel;
    
    ThumbnailSelectionListener(ThumbnailsListPanel panel)
    {
        super();
        this.panel = panel;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent ev)
    {
        panel.setImageSelected(!panel.thumbnailList.isSelectionEmpty());
    }
}
