package com.quabelix.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;

import org.jdesktop.swingx.JXHeader;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Decoration window: menus, tool bar, panes, About; settings kept from one start to the next. */
class DecorationTest {

	@TempDir
	Path home;

	@Test
	@Tag("window")
	void windowHasItsMenusToolBarPanesAndAboutBox() throws Exception {
		System.setProperty("user.home", home.toString());
		Decoration app = new Decoration();
		app.init(new String[0]);
		DecorationPanel panel = (DecorationPanel) app.getUserInterface();
		JMenuBar bar = app.getMenuBar();
		assertEquals(List.of("File", "Images", "Help"), List.of(bar.getMenu(0).getText(), bar.getMenu(1).getText(),
				bar.getMenu(2).getText()));
		assertTrue(texts(bar.getMenu(1)).containsAll(List.of("Add images...", "Add a folder...",
				"Add from a web page...", "Add a Flickr album...", "Generate text buttons...", "Remove all")));
		assertEquals(List.of("About..."), texts(bar.getMenu(2)));
		assertEquals("Exit", texts(bar.getMenu(0)).get(texts(bar.getMenu(0)).size() - 1));
		List<String> buttons = new ArrayList<>();
		for (Component button : app.getToolBar().getComponents()) {
			if (button instanceof AbstractButton) {
				buttons.add(((AbstractButton) button).getText());
			}
		}
		assertEquals(List.of("Open decoration...", "Save decoration...", "Exit", "Add images...", "Images", "Effects",
				"Preview"), buttons);

		// At its preferred size, with the demo and no or 40 images in the list, every pane shows, the preview too
		JFrame frame = new JFrame();
		frame.add(panel);
		frame.pack(); // as the program's start does
		int height = panel.getHeight();
		assertTrue(FilterListPanelTest.find(panel, PreviewPanel.class).getHeight() > 100, "the demo shows");
		for (int i = 0; i < 40; i++) {
			app.getDecorationModel().getImages().addElement(home.resolve(i + ".jpg").toUri().toURL());
		}
		frame.pack();
		assertEquals(height, panel.getHeight(), "the window's height does not follow the list's");
		frame.dispose();

		panel.setSize(800, 900);
		panel.doLayout();
		JSplitPane files = (JSplitPane) panel.getComponent(0);
		files.doLayout();
		panel.expandFiles();
		assertTrue(files.getDividerLocation() > 700);
		panel.expandPreview();
		assertEquals(0, files.getDividerLocation());

		AboutPanel about = new AboutPanel(app.getDecorationModel());
		assertEquals("Quabelix Decoration", ((JXHeader) about.getComponent(0)).getTitle());
	}

	@Test
	void firstStartShowsTheDemoAndTheNextStartKeepsImagesAndEffects() throws Exception {
		System.setProperty("user.home", home.toString());
		Decoration first = new Decoration();
		first.init(new String[0]);
		DecorationModel model = first.getDecorationModel();
		assertFalse(model.getImageFilters().isEmpty(), "Black Mirror demo");
		URL photo = home.resolve("photo.png").toUri().toURL();
		model.getImages().addElement(photo);
		DecorationXml.saveSettings(model); // what exit() does before ending

		Decoration second = new Decoration();
		second.init(new String[0]);
		assertEquals(List.of(photo), second.getDecorationModel().getImages().toList());
		assertEquals(model.getImageFilters().getSize(), second.getDecorationModel().getImageFilters().getSize());
	}

	private static List<String> texts(JMenu menu) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null) {
				texts.add(menu.getItem(i).getText());
			}
		}
		return texts;
	}
}
