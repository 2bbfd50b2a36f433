/*
 * Copies the action command string of each fired event into the filter parameter named by key,
 * unchanged and without any checks.
 */
package com.quabelix.decoration.filter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionCommandListener implements ActionListener {
	private AbstractImageFilter filter;
	private String key;

	ActionCommandListener(AbstractImageFilter filter, String key) {
		this.filter = filter;
		this.key = key;
	}

	public final void actionPerformed(ActionEvent e) {
		filter.setParam(key, e.getActionCommand());
	}
}
