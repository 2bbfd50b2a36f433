/*
 * Opens a single-file chooser limited by the given description and extensions, and on approval
 * writes the chosen path to both the text field and the filter parameter. The starting folder
 * comes from the field's current path, then a per-description memory, then fixed default folders,
 * all read from static fields of ParameterPanelFactory and so shared by every instance.
 */
package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

final class FileChooserListener implements ActionListener {

	private JTextField textField;
	private String description;
	private String[] extensions;
	private AbstractImageFilter filter;
	private String key;

	FileChooserListener(final JTextField textField, String description, String[] extensions,
			AbstractImageFilter filter, String key) {
		this.textField = textField;
		this.description = description;
		this.extensions = extensions;
		this.filter = filter;
		this.key = key;
	}

	public final void actionPerformed(ActionEvent e) {
		JFileChooser fileChooser = new JFileChooser();
		File textFile = new File(textField.getText());
		// Start-folder priority: the parent of the typed path, then the folder last used for this
		// description, then a default folder matched by exact description text; if none applies
		// the chooser keeps its own default.
		File parentDir = textFile.getParentFile();
		// A bare file name has no parent and a stale path fails exists(), so both fall through to
		// the next choice.
		if (parentDir != null && parentDir.exists()) {
			fileChooser.setCurrentDirectory(parentDir);
		} else if (ParameterPanelFactory.lastDirectories.get(description) != null) {
			fileChooser.setCurrentDirectory(ParameterPanelFactory.lastDirectories.get(description));
		} else if ("Images (*.jpg; *.jpeg; *.gif; *.png)".equals(description)
				&& ParameterPanelFactory.imageDirectory != null) {
			fileChooser.setCurrentDirectory(ParameterPanelFactory.imageDirectory);
		} else if ("Decoration (*.deco)".equals(description) && ParameterPanelFactory.decorationDirectory != null) {
			fileChooser.setCurrentDirectory(ParameterPanelFactory.decorationDirectory);
		}
		ImageFileFilter fileFilter = new ImageFileFilter(extensions, description);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(fileFilter);
		fileChooser.setMultiSelectionEnabled(false);
		int rep = fileChooser.showDialog(textField, ParameterPanelFactory.translate("Select"));
		if (rep == JFileChooser.APPROVE_OPTION) {
			String selection = fileChooser.getSelectedFile().getPath();
			// Remembers the selected file's folder under this description, so the next dialog with
			// the same description opens there when the field holds no usable path.
			ParameterPanelFactory.lastDirectories.put(description, fileChooser.getSelectedFile().getParentFile());
			textField.setText(selection);
			filter.setParam(key, selection);
		}
	}
}
