/*
 * Refreshes the font dialog's sample label whenever the size spinner changes, using the current
 * family and the bold and italic boxes.
 */
package com.quabelix.decoration.component;

import java.awt.Font;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FontSizeListener implements ChangeListener {

    /** {@inheritDoc} */
    @Override
    public final void stateChanged(ChangeEvent e) {
    	// The spinner size passed here is replaced by deriveFont(16f), so the sample's drawn size
    	// stays at 16 points.
    	JFontChooser.sampleLabel.setFont(new Font((String)JFontChooser.familyCombo.getSelectedItem(),
				(JFontChooser.boldBox.isSelected() ? Font.BOLD : Font.PLAIN)
				| (JFontChooser.italicBox.isSelected() ? Font.ITALIC : Font.PLAIN),
				JFontChooser.sizeModel.getNumber().intValue()).deriveFont(16f));
    }
}
