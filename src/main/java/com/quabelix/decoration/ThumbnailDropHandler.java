/*
 * Imports images dropped onto the thumbnail list as a copy, giving the dropped data to
 * TransferableImageFinder together with the panel's application context.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.finder.TransferableImageFinder;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * To import images dropped onto the thumbnail container
 */
final class ThumbnailDropHandler extends DropTargetAdapter
{
    private ThumbnailsListPanel panel;

    ThumbnailDropHandler(ThumbnailsListPanel listPanel)
    {
        super();
        this.panel = listPanel;
    }

    @Override
    public void drop(DropTargetDropEvent dtde)
    {
        Transferable transferable = dtde.getTransferable();
        // The drop is accepted before its contents are inspected, and the success flag given to
        // dropComplete is whether the finder imported anything.
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        TransferableImageFinder finder = new TransferableImageFinder(transferable);
        finder.importTransferable(panel.appContext);
        dtde.dropComplete(finder.getImported());
    }
}
