/*
 * A Transferable that offers a list of files under the Java file-list flavor only, for drag and
 * drop or the clipboard. The list is filled through create or addFile.
 */
package com.quabelix.decoration.component;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class FileListTransferables implements Transferable {

	private DataFlavor[] flavors = new DataFlavor[] { DataFlavor.javaFileListFlavor };
	private List files = new LinkedList();

	public final DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		// Compares only against the single flavor in flavors.
		return flavors[0].equals(flavor);
	}

	/**
	 * Returns the same list for any flavor requested, without checking it against flavors.
	 */
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		return files;
	}

	/**
	 * Copies each file of list into a new transferable. A null list throws NullPointerException in
	 * the loop.
	 */
	public static Transferable create(List<File> list) {
		FileListTransferables transferable = new FileListTransferables();
		for (File file : list) {
			transferable.files.add(file);
		}
		return transferable;
	}

	public final void addFile(final File file) {
		files.add(file);
	}
}
