package com.quabelix.decoration;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Listener to update the image added flag when images are added or removed
 */
final class ThumbnailCountListener implements ListDataListener
{
    private ThumbnailsListPanel panel;
    
    ThumbnailCountListener(ThumbnailsListPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void intervalAdded(ListDataEvent e)
    {
        // The flag is recomputed from the model size rather than the event interval, so it is true
        // exactly while at least one image remains.
        panel.setImageAdded(panel.thumbnailList.getModel().getSize() > 0);
    }

    @Override
    public void intervalRemoved(ListDataEvent e)
    {
        panel.setImageAdded(panel.thumbnailList.getModel().getSize() > 0);
    }

    @Override
    public void contentsChanged(ListDataEvent e)
    {
        // Nothing to do
    }
}
