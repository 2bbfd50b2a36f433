/*
 * Shows each list entry as the display name URLUtils derives from its default rendered text, and
 * keeps the full text as the tooltip.
 */
package com.quabelix.decoration.component;

import com.quabelix.io.URLUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public final class DisplayNameCellRenderer extends DefaultListCellRenderer {

	@Override
	public final Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);
		// The text read here is what the default renderer made from the value, so the tooltip
		// shows it unshortened.
		String name = label.getText();
		label.setText(URLUtils.getDisplayName(name));
		label.setToolTipText(name);
		return label;
	}

}
