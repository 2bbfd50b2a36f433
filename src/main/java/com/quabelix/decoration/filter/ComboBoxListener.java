/*
 * Stores the combo box's selected index, not the item text, as the filter parameter whenever the
 * box fires an action.
 */
package com.quabelix.decoration.filter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class ComboBoxListener implements ActionListener {
	private JComboBox combo;
	private AbstractImageFilter filter;
	private String key;

	ComboBoxListener(JComboBox combo, AbstractImageFilter filter, String key) {
		this.combo = combo;
		this.filter = filter;
		this.key = key;
	}

	public final void actionPerformed(ActionEvent e) {
		int selectedIndex = combo.getSelectedIndex();
		// With nothing selected the index is -1, which is stored as the text "-1".
		filter.setParam(key, String.valueOf(selectedIndex));
	}
}
