package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;

/** An action that registers itself by name in the model's actions, text, icon and tooltip from Action.&lt;name&gt;.*. */
public class QuickAction extends AbstractAction {

	private final transient ActionListener listener;

	/** The action name running handler, registered in the model's actions. */
	public QuickAction(Model model, String name, BooleanSupplier handler) {
		// The handler's boolean result is dropped; only its side effect counts.
		this(name, event -> handler.getAsBoolean());
		model.getActionContext().register(name, this);
	}

	/** An action that is not registered; the caller sets its text and icon. */
	public QuickAction(String name, ActionListener listener) {
		super(name);
		this.listener = listener;
		// The event's action command is the name, so one listener can tell several actions apart.
		putValue(ACTION_COMMAND_KEY, name);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		listener.actionPerformed(event);
	}
}
