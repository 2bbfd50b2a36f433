/*
 * Makes closing the font dialog by its window frame count as a cancel.
 */
package com.quabelix.decoration.component;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter {
    /** {@inheritDoc} */
	@Override
	public final void windowClosing(WindowEvent e) {
		// Null is then what chooseFont returns.
		JFontChooser.selectedFont = null;
	}
}
