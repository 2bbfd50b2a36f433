/*
 * Reacts to the font dialog's controls through JFontChooser's shared static fields: the family,
 * bold and italic commands rebuild the sample label's font, while OK and Cancel set the result and
 * hide the modal dialog so chooseFont can return it.
 */
package com.quabelix.decoration.component;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FontActionListener implements ActionListener {

	/** {@inheritDoc} */
	@Override
	public final void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Font")) {
			// The sample is always shown at 16 points whatever the spinner says; the styles are
			// ORed, so bold and italic both checked gives Font.BOLD | Font.ITALIC, which is 3.
			JFontChooser.sampleLabel.setFont(new Font((String)JFontChooser.familyCombo.getSelectedItem(),
					(JFontChooser.boldBox.isSelected() ? Font.BOLD : Font.PLAIN)
					| (JFontChooser.italicBox.isSelected() ? Font.ITALIC : Font.PLAIN),
					JFontChooser.sizeModel.getNumber().intValue()).deriveFont(16f));
		} else if (cmd.equals("Bold")) {
			JFontChooser.sampleLabel.setFont(new Font((String)JFontChooser.familyCombo.getSelectedItem(),
					(JFontChooser.boldBox.isSelected() ? Font.BOLD : Font.PLAIN)
					| (JFontChooser.italicBox.isSelected() ? Font.ITALIC : Font.PLAIN),
					JFontChooser.sizeModel.getNumber().intValue()).deriveFont(16f));
		} else if (cmd.equals("Italic")) {
			JFontChooser.sampleLabel.setFont(new Font((String)JFontChooser.familyCombo.getSelectedItem(),
					(JFontChooser.boldBox.isSelected() ? Font.BOLD : Font.PLAIN)
					| (JFontChooser.italicBox.isSelected() ? Font.ITALIC : Font.PLAIN),
					JFontChooser.sizeModel.getNumber().intValue()).deriveFont(16f));
		} else if (cmd.equals("OK")) {
			// Unlike the preview, the stored font keeps the spinner's size.
			JFontChooser.selectedFont = new Font((String)JFontChooser.familyCombo.getSelectedItem(),
					(JFontChooser.boldBox.isSelected() ? Font.BOLD : Font.PLAIN)
					| (JFontChooser.italicBox.isSelected() ? Font.ITALIC : Font.PLAIN),
					JFontChooser.sizeModel.getNumber().intValue());
			JFontChooser.dialog.setVisible(false);
		} else if (cmd.equals("Cancel")) {
			// Cancel stores null, the same result as closing the window.
			JFontChooser.selectedFont = null;
			JFontChooser.dialog.setVisible(false);
		}
	}
}
