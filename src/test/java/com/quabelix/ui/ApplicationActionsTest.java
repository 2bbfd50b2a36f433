/*
 * Checks the menus that ApplicationActions builds from actions registered by name on a Model, and
 * that a PropertyAction's menu item toggles its parameter. texts() reads a menu as its title
 * followed by each item's text, with "-" for separators.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;
import com.quabelix.model.ModelTest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Menus built from registered actions: "" separates, File ends with Exit, Help lists HelpMenu then extra. */
class ApplicationActionsTest {

	@TempDir
	Path home;

	@Test
	void menusListRegisteredActionsAndPropertyActionsToggleTheirParameter() {
		System.setProperty("user.home", home.toString());
		Model model = new Model(new ModelTest.Program());
		ApplicationActions actions = model.getActionContext();
		// Constructing the actions registers them with the model; no further call is made before
		// the menus look them up.
		new PropertyAction(model, "HideMenu");
		new QuickAction(model, "About", () -> true);
		new QuickAction(model, "Extra", () -> true);

		JMenu file = actions.createFileMenu(new String[] { "HideMenu", "", "NotRegistered" });
		// The name "NotRegistered" yields no item, and the expected list has two separators before
		// Exit.
		assertEquals(List.of("File", "HideMenu", "-", "-", "Exit"), texts(file));
		((JCheckBoxMenuItem) file.getMenuComponent(0)).doClick();
		assertTrue(model.getBoolParam("HideMenu"));

		// About comes first, then the extra names passed in.
		assertEquals(List.of("Help", "About", "Extra"), texts(actions.createHelpMenu(new String[] { "Extra" })));
	}

	private static List<String> texts(JMenu menu) {
		List<String> texts = new ArrayList<>(List.of(menu.getText()));
		for (int i = 0; i < menu.getItemCount(); i++) {
			// getItem returns null for a separator.
			texts.add(menu.getItem(i) == null ? "-" : menu.getItem(i).getText());
		}
		return texts;
	}
}
