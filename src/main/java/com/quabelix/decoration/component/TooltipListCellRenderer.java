/*
 * Renders list entries by the short name DialogUtils.fileNameFromUrl derives from their text,
 * keeping the full text as the tooltip.
 */
package com.quabelix.decoration.component;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import com.quabelix.ui.DialogUtils;

public final class TooltipListCellRenderer extends DefaultListCellRenderer {
	
	@Override
	public final Component getListCellRendererComponent(
			final JList list,
            final Object value,
            final int index,
            final boolean isSelected,
            final boolean cellHasFocus) {
		// The superclass returns a label already showing the value's text and selection colours;
		// only its text and tooltip change here.
		final JLabel label = (JLabel)
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		final String actualValue = label.getText();
		label.setText(DialogUtils.fileNameFromUrl(actualValue));
		label.setToolTipText(actualValue);
		return label;
	}
	
}
