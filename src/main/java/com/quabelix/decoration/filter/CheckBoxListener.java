/*
 * On each checkbox action, reads the box's current selection and stores it in the filter parameter
 * as the text "true" or "false".
 */
package com.quabelix.decoration.filter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class CheckBoxListener implements ActionListener {

	private AbstractImageFilter filter;
	private String key;
	private JCheckBox checkBox;

	CheckBoxListener(AbstractImageFilter filter, String key, JCheckBox checkBox) {
		this.filter = filter;
		this.key = key;
		this.checkBox = checkBox;
	}

	public final void actionPerformed(ActionEvent e) {
		// The state is read from the box when the event arrives, so the parameter matches the box
		// as it stands at that moment.
		boolean selected = checkBox.isSelected();
		filter.setParam(key, String.valueOf(selected));
	}
}
