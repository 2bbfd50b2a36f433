package com.quabelix.ui;

import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * The model's actions by name, and the menus and tool bars built from them. Texts, icons, tooltips and accelerators
 * come from the resources Action.&lt;name&gt;.text/.icon/.shortDescription/.accelerator; menu titles from
 * Menu.&lt;key&gt;.text. "" is a separator. The action Exit is built in.
 */
public class ApplicationActions {

	private final Model model;
	private final Map<String, Action> actions = new HashMap<>();

	public ApplicationActions(Model model) {
		this.model = model;
		// Registered in the constructor so createFileMenu always finds Exit. A later
		// register("Exit", ...) replaces it.
		register("Exit", new QuickAction("Exit", event -> model.getApp().exit()));
	}

	/** Register action under name (replacing an earlier one) with its texts from the resources. */
	public void register(String name, Action action) {
		String text = model.getRscString("Action." + name + ".text");
		// Without a text resource, the name itself is shown.
		action.putValue(Action.NAME, text.isEmpty() ? name : text);
		// The registration name is the command key; EventUtils.addShortcut uses it as the action
		// map key.
		action.putValue(Action.ACTION_COMMAND_KEY, name);
		String description = model.getRscString("Action." + name + ".shortDescription");
		if (!description.isEmpty()) {
			action.putValue(Action.SHORT_DESCRIPTION, description);
		}
		// The icon is looked up only when its resource is set.
		if (!model.getRscString("Action." + name + ".icon").isEmpty()) {
			action.putValue(Action.SMALL_ICON, model.getRscIcon("Action." + name + ".icon", 16));
		}
		// getKeyStroke gives null for an empty or unparsable text, so no accelerator is set;
		// "control S" would parse.
		KeyStroke accelerator = KeyStroke.getKeyStroke(model.getRscString("Action." + name + ".accelerator"));
		if (accelerator != null) {
			action.putValue(Action.ACCELERATOR_KEY, accelerator);
		}
		actions.put(name, action);
	}

	/** The registered action, null when none has that name. */
	public Action getAction(String name) {
		return actions.get(name);
	}

	/** Register and return the action name running handler. */
	public Action getAction(String name, BooleanSupplier handler) {
		return new QuickAction(model, name, handler);
	}

	/** Register an action for each name that is a public no-argument method of target, calling it; a name
	 *  already registered keeps its action (and its enabled state). */
	public void createReflectionAction(Object target, String[] methodNames) {
		for (String name : methodNames) {
			// Skipping registered names keeps actions set up elsewhere, such as Exit, from being
			// replaced by a method of the same name.
			if (getAction(name) != null) {
				continue;
			}
			try {
				// getMethod finds only public methods, inherited ones included; "" finds none and
				// lands in the catch.
				Method method = target.getClass().getMethod(name);
				getAction(name, () -> {
					try {
						// A void method returns null, which counts as success. Only Boolean.FALSE
						// or an exception counts as failure, and the exception is logged.
						return !Boolean.FALSE.equals(method.invoke(target));
					} catch (Exception e) {
						LogManager.logError(e);
						return false;
					}
				});
			} catch (NoSuchMethodException e) {
				// A separator or an action registered elsewhere (Exit)
			}
		}
	}

	/** The File menu: the named actions, then Exit. */
	public JMenu createFileMenu(String[] actionNames) {
		JMenu menu = createMenu("File", actionNames);
		// A separator is added before Exit only when other items come first.
		if (actionNames.length > 0) {
			menu.addSeparator();
		}
		menu.add(new JMenuItem(getAction("Exit")));
		return menu;
	}

	/** The Help menu: the registered actions named in the resource HelpMenu (";"-separated), then extra. */
	public JMenu createHelpMenu(String[] extraActionNames) {
		JMenu menu = createMenu("Help", new String[0]);
		// Unregistered names here are skipped silently, unlike the extra names, which are logged.
		// An empty resource gives one empty name, which is skipped unless an action is registered
		// under "".
		for (String name : model.getRscString("HelpMenu").split(";")) {
			if (getAction(name.trim()) != null) {
				addMenuItem(menu, name.trim());
			}
		}
		for (String name : extraActionNames) {
			addMenuItem(menu, name);
		}
		return menu;
	}

	/** A menu titled from Menu.&lt;key&gt;.text holding the named actions. */
	public JMenu createMenu(String menuKey, String[] actionNames) {
		String title = model.getRscString("Menu." + menuKey + ".text");
		JMenu menu = new JMenu(title.isEmpty() ? menuKey : title);
		for (String name : actionNames) {
			addMenuItem(menu, name);
		}
		return menu;
	}

	public JToolBar createToolBar(Object... items) {
		JToolBar bar = new JToolBar();
		addToToolBar(bar, false, items);
		return bar;
	}

	/**
	 * Add to bar: action names or actions as buttons (toggle buttons for PropertyActions), components as they are,
	 * "" as a separator. The button texts show unless hideText.
	 */
	public void addToToolBar(JToolBar bar, boolean hideText, Object... items) {
		for (Object item : items) {
			// "" is kept as it is so that it becomes a separator. Other strings are looked up, and
			// an unknown name becomes null and is logged below.
			Object value = item instanceof String && !"".equals(item) ? getAction((String) item) : item;
			if ("".equals(value)) {
				bar.addSeparator();
			} else if (value instanceof Action) {
				AbstractButton button = value instanceof PropertyAction ? new JToggleButton((Action) value)
						: new JButton((Action) value);
				button.setHideActionText(hideText);
				// Clicking a tool bar button leaves the focus where it was.
				button.setFocusable(false);
				bar.add(button);
			} else if (value instanceof Component) {
				bar.add((Component) value);
			} else {
				LogManager.logInfo("No action " + item);
			}
		}
	}

	private void addMenuItem(JMenu menu, String name) {
		Action action = getAction(name);
		// The name is tested before the action, so "" is always a separator.
		if (name.isEmpty()) {
			menu.addSeparator();
		} else if (action instanceof PropertyAction) {
			menu.add(new JCheckBoxMenuItem(action));
		} else if (action != null) {
			menu.add(new JMenuItem(action));
		} else {
			LogManager.logInfo("No action " + name);
		}
	}
}
