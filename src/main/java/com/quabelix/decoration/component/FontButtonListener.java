/*
 * Opens the font chooser from a button, starting from that button's font, and applies the chosen
 * font to it.
 */
package com.quabelix.decoration.component;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class FontButtonListener implements ActionListener {
	private JButton button;
	
	FontButtonListener(FontChooserDemo fontChooserDemo, JButton button) {
		this.button = button;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void actionPerformed(ActionEvent e) {
		Font font = JFontChooser.showDialog(button, button.getFont());
		// A null result, from Cancel or closing the dialog, leaves the button's font unchanged.
		if (font!=null) button.setFont(font);
		System.out.println(font);
	}
}
