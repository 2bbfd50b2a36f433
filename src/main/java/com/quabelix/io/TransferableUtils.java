/*
 * Wraps an image in a Transferable that offers only the image flavor and puts it on the system
 * clipboard; pasters get the same Image object.
 */
package com.quabelix.io;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** Clipboard helpers. */
public final class TransferableUtils {

	private TransferableUtils() {
	}

	/** Put the image on the system clipboard. */
	public static void copyToClipboard(Image image) {
		Transferable transferable = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				// Any other flavor is refused with UnsupportedFlavorException, as the Transferable
				// contract requires.
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return image;
			}
		};
		// The null owner means no one is told when the contents are replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
	}
}
