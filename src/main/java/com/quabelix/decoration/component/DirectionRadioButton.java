/*
 * Builds an icon-only radio button that joins the given group, never takes keyboard focus and
 * ignores any border it is given.
 */
package com.quabelix.decoration.component;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/** Class for the direction radio button.
 *
 */

public final class DirectionRadioButton extends JRadioButton {
	
	/**
	 * The text argument is never drawn: it becomes the action command the listener reads and the
	 * accessible name, while the tooltip becomes only the accessible description.
	 */
	public DirectionRadioButton(final DirectionPanel dp, final Icon icon,
			final Icon selectedIcon, final String text, final String tooltip,
			final ActionListener listener, final ButtonGroup group,
			final boolean selected) {
		addActionListener(listener);
		setFocusPainted(false);
		setHorizontalTextPosition(SwingConstants.CENTER);
		group.add(this);
		setIcon(icon);
		setSelectedIcon(selectedIcon);
		setActionCommand(text);
		getAccessibleContext().setAccessibleName(text);
		getAccessibleContext().setAccessibleDescription(tooltip);
		setSelected(selected);
	}

	@Override
	public final boolean isFocusTraversable() {
		return false;
	}
	
	/** Ignores borders. */
	@Override
	public final void setBorder(final Border b) {
	}
}
