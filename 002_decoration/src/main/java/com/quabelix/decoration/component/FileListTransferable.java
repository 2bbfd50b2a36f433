package com.quabelix.decoration.component;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class FileListTransferable implements Transferable {
	private DataFlavor[] flavors = { DataFlavor.javaFileListFlavor };
	
	private List files = new LinkedList();
	
	public final DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public final boolean isDataFlavorSupported(final DataFlavor flavor) {
		return flavors[0].equals(flavor);
	}

	public final Object getTransferData(final DataFlavor flavor) {
		return files;
	}
	
	public final void addFile(final File file) {
		files.add(file);
	}
}
