/*
 * A Transferable that advertises only the image flavor and decodes its file with ImageIO when the
 * image is requested. getTransferData also answers the file-list flavor, although that flavor is
 * not listed, and throws for every other flavor.
 */
package com.quabelix.decoration.component;

import com.quabelix.io.LogManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

public final class FileTransferables implements Transferable {

	private DataFlavor[] flavors = new DataFlavor[] { DataFlavor.imageFlavor };
	private List files = new LinkedList();

	public final DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavors[0].equals(flavor);
	}

	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(DataFlavor.javaFileListFlavor)) {
			return files;
		} else if (flavor.equals(DataFlavor.imageFlavor)) {
			if (!files.isEmpty()) {
				// The last file added is the one decoded. ImageIO.read returns null when no reader
				// handles the file.
				return ImageIO.read((File) files.get(files.size() - 1));
			}
			// An empty list gives null rather than an exception.
			return null;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public static Transferable create(File file) {
		FileTransferables transferable = new FileTransferables();
		try {
			// Holds a single file, and any exception from adding it is logged rather than thrown.
			transferable.files.add(file);
		} catch (Exception e) {
			LogManager.logError(e);
		}
		return transferable;
	}
}
