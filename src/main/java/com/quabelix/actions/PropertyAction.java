package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

/** A toggle action for the boolean model parameter of its name, registered in the model's actions. */
public class PropertyAction extends AbstractAction {

	private final transient Model model;
	private final String name;

	public PropertyAction(Model model, String name) {
		this.model = model;
		this.name = name;
		model.getActionContext().register(name, this);
		putValue(SELECTED_KEY, model.getBoolParam(name));
		// Keeps the selected state in step when the parameter changes elsewhere, such as through
		// another control bound to the same name.
		model.getChangeListener().addPropertyChangeListener(name, event -> putValue(SELECTED_KEY, model.getBoolParam(name)));
	}

	/** Set the parameter to the toggle button's state, or flip it when the source is no toggle. */
	@Override
	public void actionPerformed(ActionEvent event) {
		// A toggle button has already flipped its own state before it fires, so its selection is
		// the new value; any other source flips the stored value.
		boolean value = event.getSource() instanceof AbstractButton
				&& ((AbstractButton) event.getSource()).getModel() instanceof JToggleButton.ToggleButtonModel
				? ((AbstractButton) event.getSource()).isSelected() : !model.getBoolParam(name);
		model.setParam(name, String.valueOf(value));
	}
}
