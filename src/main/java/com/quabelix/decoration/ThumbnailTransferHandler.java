/*
 * Lets the selected thumbnails be dragged out of the list, with the dragged data built by the
 * panel's getSelectedTransferable when a drag starts.
 */
package com.quabelix.decoration;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * To drag the selected images out of the list
 */
final class ThumbnailTransferHandler extends TransferHandler
{
    private ThumbnailsListPanel panel;
    
    ThumbnailTransferHandler(ThumbnailsListPanel panel)
    {
        super();
        this.panel = panel;
    }
    
    @Override
    public int getSourceActions(JComponent c)
    {
        // Only copy is offered to drop targets, never move.
        return DnDConstants.ACTION_COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        return panel.getSelectedTransferable();
    }
}
