package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.decoration.component.ImagePreview;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** File choosers. */
public final class JFileChooserUtils {

	private JFileChooserUtils() {
	}

	/**
	 * Show an open dialog for files with the extensions (none: directories) and return it approved, else null. An
	 * ImagePreview accessory previews the selected file.
	 */
	public static JFileChooser showFileChooser(Model model, boolean open, boolean multiSelection, String[] extensions,
			String description, File directory, JComponent accessory) {
		JFileChooser chooser = new JFileChooser(directory);
		// An empty array means directories only. A null array throws.
		if (extensions.length == 0) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			chooser.setFileFilter(new GenericFileFilter(description, extensions));
			// Folders too: the image finders scan the chosen folders
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
		if (accessory != null) {
			chooser.setAccessory(accessory);
			// The selection listener is added only when there is an accessory. Only an
			// ImagePreview is updated by it.
			chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, event -> {
				File file = (File) event.getNewValue();
				// Directories and a cleared selection (null) are not previewed.
				if (accessory instanceof ImagePreview && file != null && file.isFile()) {
					try {
						((ImagePreview) accessory).updateImage(file);
					} catch (Exception e) {
						// A preview failure is logged and the chooser stays open.
						LogManager.logError(e);
					}
				}
			});
		}
		return show(model, chooser, open, multiSelection);
	}

	/** Show an open dialog with filter and return it approved, else null. */
	public static JFileChooser showFileChooser(Model model, boolean open, boolean multiSelection, FileFilter filter,
			String description, File directory) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setFileFilter(filter);
		return show(model, chooser, open, multiSelection);
	}

	/**
	 * Show a save dialog starting at defaultFile (a directory or a proposed file); the chosen file, with the first
	 * extension added when it has none of them, or null.
	 */
	public static File showSaveDialog(Model model, String[] extensions, String description, File defaultFile) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new GenericFileFilter(description, extensions));
		// A null defaultFile takes the else branch.
		if (defaultFile != null && defaultFile.isDirectory()) {
			chooser.setCurrentDirectory(defaultFile);
		} else {
			chooser.setSelectedFile(defaultFile);
		}
		if (chooser.showSaveDialog(parent(model)) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		String name = file.getName().toLowerCase();
		// The comparison is case-insensitive on the name. With {"png","jpg"}, "poster" becomes
		// "poster.png", while "Poster.PNG" is kept as is.
		if (extensions.length > 0 && Arrays.stream(extensions).noneMatch(ext -> name.endsWith("." + ext))) {
			file = new File(file.getParentFile(), file.getName() + "." + extensions[0]);
		}
		return file;
	}

	private static JFileChooser show(Model model, JFileChooser chooser, boolean open, boolean multiSelection) {
		chooser.setMultiSelectionEnabled(multiSelection);
		int result = open ? chooser.showOpenDialog(parent(model)) : chooser.showSaveDialog(parent(model));
		return result == JFileChooser.APPROVE_OPTION ? chooser : null;
	}

	private static Component parent(Model model) {
		// A null parent shows the dialog without an owner frame.
		return model == null || model.getApp() == null ? null : model.getApp().getMainFrame();
	}
}
