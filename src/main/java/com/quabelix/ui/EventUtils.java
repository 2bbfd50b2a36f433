/*
 * Each helper registers a listener or key binding on a Swing component and adapts it to a simpler
 * callback. A key binding takes two entries on the same component: the InputMap links a KeyStroke
 * to a name, and the ActionMap links that name to the action. Reusing a name replaces the earlier
 * action. The mouse helpers filter events before calling back: clicks by count and left button,
 * popups by the platform's trigger flag.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** Listener helpers. */
public final class EventUtils {

	private EventUtils() {
	}

	/** Bind the action's accelerator (resource Action.&lt;name&gt;.accelerator) in component. */
	public static void addShortcut(JComponent component, Action action) {
		// The accelerator is only present when ApplicationActions.register could parse the
		// resource into a KeyStroke, so an action without one binds nothing.
		Object key = action.getValue(Action.ACCELERATOR_KEY);
		if (key instanceof KeyStroke) {
			String name = String.valueOf(action.getValue(Action.ACTION_COMMAND_KEY));
			// The command name is the key shared by both maps, so a second action with the same
			// name replaces the first.
			component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((KeyStroke) key, name);
			component.getActionMap().put(name, action);
		}
	}

	/** Bind the key to listener while component or a child has the focus. */
	public static void addShortcut(JComponent component, int keyCode, int modifiers, String actionKey, ActionListener listener) {
		addShortcut(component, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, keyCode, modifiers, actionKey, listener);
	}

	/** Bind the key to listener under the input map condition (JComponent.WHEN_FOCUSED...). */
	public static void addShortcut(JComponent component, int condition, int keyCode, int modifiers, String actionKey,
			ActionListener listener) {
		// The condition decides when the key fires; the shorter overload uses
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, which fires while the component or any child has the
		// focus.
		component.getInputMap(condition).put(KeyStroke.getKeyStroke(keyCode, modifiers), actionKey);
		component.getActionMap().put(actionKey, new AbstractAction(actionKey) {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				listener.actionPerformed(e);
			}
		});
	}

	public static void onDoubleClick(Component component, Consumer<MouseEvent> listener) {
		onClick(component, 2, listener);
	}

	public static void onSingleClick(Component component, Consumer<MouseEvent> listener) {
		onClick(component, 1, listener);
	}

	private static void onClick(Component component, int clickCount, Consumer<MouseEvent> listener) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// AWT delivers a double-click as a click with count 1 and then one with count 2,
				// so onSingleClick also fires on the first half of a double-click, and a count of
				// 3 matches neither helper.
				if (e.getClickCount() == clickCount && SwingUtilities.isLeftMouseButton(e)) {
					listener.accept(e);
				}
			}
		});
	}

	/** The context menu gesture of the platform (pressed or released). */
	public static void onPopupTrigger(Component component, Consumer<MouseEvent> listener) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Platforms differ on whether the press or the release is the popup trigger, so
				// both handlers test the flag.
				if (e.isPopupTrigger()) {
					listener.accept(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					listener.accept(e);
				}
			}
		});
	}

	/** Run action on every change of the list (added, removed, changed). */
	public static void onListDataChange(ListModel<?> model, Runnable action) {
		// Every kind of change runs the same action, and the event's range is ignored.
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				action.run();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				action.run();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				action.run();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> void onSelect(JComboBox<T> comboBox, Consumer<T> listener) {
		comboBox.addItemListener(e -> {
			// Changing the selection also sends DESELECTED for the old item; filtering on SELECTED
			// passes only the new item, cast from Object.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				listener.accept((T) e.getItem());
			}
		});
	}
}
