/*
 * Pushes a color text field's contents to the filter parameter on every document change, but only
 * when the text is 7 or 9 characters long.
 */
package com.quabelix.decoration.filter;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ColorTextListener implements DocumentListener {

	private JTextField textField;
	private AbstractImageFilter filter;
	private String key;

	ColorTextListener(JTextField textField, AbstractImageFilter filter, String key) {
		this.textField = textField;
		this.filter = filter;
		this.key = key;
	}

	public final void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public final void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public final void changedUpdate(DocumentEvent e) {
		String text = textField.getText();
		// Other lengths, such as a partly typed code, are skipped so the parameter keeps its last
		// accepted value; the characters themselves are not checked.
		if (text.length() == 7 || text.length() == 9) {
			filter.setParam(key, text);
		}
	}

}
