/*
 * Opens a font dialog seeded by decoding the filter's current font parameter, and on a non-null
 * result writes the font's string form to both the text field and the filter parameter.
 */
package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.JFontChooser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class FontChooserListener implements ActionListener {

	private AbstractImageFilter filter;
	private String key;
	private JTextField textField;

	FontChooserListener(AbstractImageFilter filter, String key, JTextField textField) {
		this.filter = filter;
		this.key = key;
		this.textField = textField;
	}

	public final void actionPerformed(ActionEvent e) {
		// Font.decode returns a default font when given null, so the dialog gets a starting font
		// even if the parameter is unset.
		Font defaultFont = Font.decode(filter.getParams().get(key));
		Font font = JFontChooser.showDialog(textField, defaultFont);
		if (font != null) {
			String fontCode = JFontChooser.fontToString(font);
			textField.setText(fontCode);
			filter.setParam(key, fontCode);
		}
	}
}
