/*
 * Starts the panel's add-from-files action when a click lands outside every thumbnail cell.
 */
package com.quabelix.decoration;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener to click on empty space to add images
 */
final class EmptySpaceClickListener extends MouseAdapter
{
    private ThumbnailsListPanel panel;
    
    EmptySpaceClickListener(ThumbnailsListPanel listPanel)
    {
        super();
        this.panel = listPanel;
    }
    
    @Override
    public void mouseClicked(MouseEvent ev)
    {
        int index = panel.thumbnailList.locationToIndex(ev.getPoint());
        // locationToIndex returns the nearest cell, so the point is also tested against that
        // cell's bounds; an empty list gives -1 and always triggers adding.
        if (index == -1  || !panel.thumbnailList.getCellBounds(index, index).contains(ev.getPoint()))
        {
            panel.addFromFiles();
        }
    }
}
