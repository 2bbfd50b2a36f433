/*
 * When the unit combo box fires an action, rebuilds the spinner's current value with the newly
 * selected unit suffix and stores it in the filter parameter, so switching units takes effect
 * without touching the spinner.
 */
package com.quabelix.decoration.filter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

final class UnitActionListener implements ActionListener {
	private JSpinner spinner;
	private JComboBox percentBox;
	private AbstractImageFilter filter;
	private String key;

	UnitActionListener(JSpinner spinner, JComboBox percentBox, AbstractImageFilter filter, String key) {
		this.spinner = spinner;
		this.percentBox = percentBox;
		this.filter = filter;
		this.key = key;
	}

	public final void actionPerformed(ActionEvent e) {
		String value = spinner.getValue().toString();
		// Same suffix mapping as SpinnerChangeListener: index 1 gives "%", index 2 gives "‰",
		// others none; e.g. value 30 with index 1 becomes "30%".
		if (percentBox.getSelectedIndex() == 1) {
			value = value + "%";
		} else if (percentBox.getSelectedIndex() == 2) {
			value = value + "‰";
		}
		filter.setParam(key, value);
	}
}
