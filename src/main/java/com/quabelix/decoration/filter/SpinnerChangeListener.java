/*
 * On each spinner change, stores the spinner value in the filter parameter with a unit suffix
 * chosen by the companion combo box's selected index.
 */
package com.quabelix.decoration.filter;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SpinnerChangeListener implements ChangeListener {
	private JSpinner spinner;
	private JComboBox percentBox;
	private AbstractImageFilter filter;
	private String key;

	SpinnerChangeListener(JSpinner spinner, JComboBox percentBox, AbstractImageFilter filter, String key) {
		this.spinner = spinner;
		this.percentBox = percentBox;
		this.filter = filter;
		this.key = key;
	}

	public final void stateChanged(ChangeEvent e) {
		String value = spinner.getValue().toString();
		// Index 1 appends "%", index 2 appends "‰", and any other index stores the bare value,
		// e.g. 12 with index 2 becomes "12‰"; UnitActionListener repeats this mapping, so both
		// must change together.
		if (percentBox.getSelectedIndex() == 1) {
			value = value + "%";
		} else if (percentBox.getSelectedIndex() == 2) {
			value = value + "‰";
		}
		filter.setParam(key, value);
	}
}
