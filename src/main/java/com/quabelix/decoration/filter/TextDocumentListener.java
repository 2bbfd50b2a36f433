/*
 * Copies a text field's whole content into the filter parameter on every insert, remove or
 * attribute change of its document, with no checks, so each keystroke updates it, empty text
 * included.
 */
package com.quabelix.decoration.filter;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextDocumentListener implements DocumentListener {

	private AbstractImageFilter filter;
	private String key;
	private JTextField textField;

	TextDocumentListener(AbstractImageFilter filter, String key, JTextField textField) {
		this.filter = filter;
		this.key = key;
		this.textField = textField;
	}

	public final void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public final void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	/**
	 * insertUpdate and removeUpdate both delegate here, so all three document events share one
	 * code path.
	 */
	public final void changedUpdate(DocumentEvent e) {
		filter.setParam(key, textField.getText());
	}

}
