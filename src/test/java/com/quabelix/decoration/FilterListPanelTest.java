/*
 * Drives the filter editing side of the Decoration window against a real model. It covers the Add
 * menu and its catalogue choosers, inserting, cloning, moving, deleting, copying and pasting rows,
 * and drops of effects strings, .deco files and PNGs. Each test starts a Decoration app with
 * user.home in a temporary directory, clears the model's filters and builds a new FilterListPanel
 * on that model. Lists are compared through effects(), which gives the toEffect text of each
 * filter in order. Dialog tests post their clicks with invokeLater and answer the dialog that
 * opens with press, polling through PreviewProcessTest.waitFor.
 */
package com.quabelix.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.component.FileListTransferables;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.tasks.ImageSaveTask;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The filters side of the Decoration window (built headless): the filter list, its parameters, drops, choosers. */
@Tag("window") // bsaf (the list's actions) needs a display
public class FilterListPanelTest {

	@TempDir
	Path home;
	DecorationModel model;
	FilterListPanel panel;

	/**
	 * A new app for each test; the filter list is cleared so that each test loads only its own
	 * filters.
	 */
	@BeforeEach
	void startDecoration() {
		System.setProperty("user.home", home.toString());
		Decoration app = new Decoration();
		app.init(new String[0]);
		model = app.getDecorationModel();
		model.getImageFilters().clear();
		// Registered before new FilterListPanel below, so the action is there when the panel is
		// built.
		model.getActionContext().getAction("saveFilters", () -> true); // the window's File menu action
		panel = new FilterListPanel(model);
	}

	@Test
	void addMenuHoldsBothPartsFiltersInCategories() {
		JPopupMenu menu = panel.getFiltersMenu();
		// One menu component is left out of the count; the other 13 are the ones the message
		// lists.
		assertEquals(13, menu.getComponentCount() - 1, "2 choosers, a separator, 11 categories");
		// Index 3 is the first category, after the two choosers and the separator.
		assertEquals("Borders", ((JMenu) menu.getComponent(3)).getText());
		assertTrue(items((JMenu) menu.getComponent(3)).containsAll(List.of("Gradient border", "Fixed size frame")));
		assertTrue(items((JMenu) menu.getComponent(7)).containsAll(List.of("Bicubic Scale", "Resample")));
	}

	@Test
	void addFromTheListOrTheCatalogueChooser() {
		// List form of the chooser (last argument false), opened at category 0.
		DecoChooserPanel list = new DecoChooserPanel(model, panel.getFiltersMenu(), 0, false);
		JComboBox<?> categories = find(list, JComboBox.class);
		assertEquals(12, categories.getItemCount(), "All and the 11 categories");
		categories.setSelectedItem("Colors");
		find(list, JList.class).setSelectedIndex(0);
		panel.insertFilter(list.getSelectedFilter(), false); // what OK does
		assertEquals(List.of("Grayscale"), effects());
		// The combo box index of Colors is kept and then passed as the start category of the next
		// chooser.
		assertEquals(2, list.getSelectedCategoryIndex(), "remembered for the next chooser");

		// Thumbnail form, opened on the remembered category, so its first cell is Grayscale again.
		DecoChooserPanel thumbnails = new DecoChooserPanel(model, panel.getFiltersMenu(), list.getSelectedCategoryIndex(), true);
		JList<?> cells = find(thumbnails, JList.class);
		assertEquals("Grayscale", ((JLabel) render(cells, 0)).getText());
		assertNotNull(((JLabel) render(cells, 0)).getIcon());

		categories.setSelectedIndex(0);
		assertEquals(122, find(list, JList.class).getModel().getSize(), "All: every category's filters");
	}

	@Test
	void menuItemOpensTheParametersCancelRemovesTheFilterAndCloneKeepsIt() throws Exception {
		// Menu components are read on the event thread through onEdt; Borders is at index 3.
		JMenu borders = PreviewProcessTest.onEdt(() -> (JMenu) panel.getFiltersMenu().getComponent(3));
		// Posted with invokeLater so the click runs on the event thread while this thread goes on
		// to answer the dialog that the click opens.
		SwingUtilities.invokeLater(() -> borders.getItem(0).doClick());
		press("Effect parameters", "Cancel");
		// Cancel on a freshly added filter takes it out of the list again.
		PreviewProcessTest.waitFor(() -> model.getImageFilters().isEmpty());
		SwingUtilities.invokeLater(() -> borders.getItem(0).doClick());
		press("Effect parameters", "OK");
		// Clone also opens the parameters; OK keeps the copy, which makes two rows.
		SwingUtilities.invokeLater(() -> button("Clone").doClick());
		press("Effect parameters", "OK");
		PreviewProcessTest.waitFor(() -> model.getImageFilters().getSize() == 2);
		JMenu special = PreviewProcessTest.onEdt(() -> (JMenu) panel.getFiltersMenu().getComponent(4));
		SwingUtilities.invokeLater(() -> special.getItem(8).doClick()); // Mirror (JHLabs): its parameters on the first insert
		// Cancelling the Mirror insert leaves the count at two.
		press("Effect parameters", "Cancel");
		// Gives the list a size so that getCellBounds returns a real rectangle for the first row.
		panel.filterList.setSize(300, 100);
		Rectangle row = PreviewProcessTest.onEdt(() -> panel.filterList.getCellBounds(0, 0));
		SwingUtilities.invokeLater(() -> panel.filterList.dispatchEvent(new MouseEvent(panel.filterList, MouseEvent.MOUSE_CLICKED, 0, 0,
				row.x + 5, row.y + 5, 2, false, MouseEvent.BUTTON1))); // a double-click edits the row
		press("Effect parameters", "OK");
		PreviewProcessTest.waitFor(() -> model.getImageFilters().getSize() == 2);
		// Both rows are the plain border with its default parameters, since every OK left the
		// values unchanged.
		assertEquals(List.of("PlainBorderFilter[Thickness=10;Color=#ffffff]", "PlainBorderFilter[Thickness=10;Color=#ffffff]"),
				PreviewProcessTest.onEdt(this::effects));
	}

	/** Presses the button of the dialogs titled title once one shows. */
	public static void press(String title, String button) throws Exception {
		// Waits first, so the loop below does not end at once when the dialog has not shown yet.
		PreviewProcessTest.waitFor(() -> dialog(title) != null);
		// Clicks again every 300 ms until no showing dialog has that title, so a dialog that comes
		// back with the same title is answered too.
		while (PreviewProcessTest.onEdt(() -> dialog(title)) != null) {
			AbstractButton b = PreviewProcessTest.onEdt(() -> find(dialog(title), AbstractButton.class, x -> button.equals(x.getText())));
			// The click is posted, not run here, so this thread keeps polling while the dialog
			// handles it.
			SwingUtilities.invokeLater(b::doClick);
			Thread.sleep(300);
		}
	}

	/**
	 * Returns the first showing Dialog whose title equals title, or null when there is none.
	 */
	public static Dialog dialog(String title) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle())) {
				return (Dialog) window;
			}
		}
		return null;
	}

	@Test
	void insertGoesAfterTheSelectionWithTheLastUsedParametersAndACloneCopiesTheRow() {
		load("effects://Invert|Grayscale");
		// Stores last-used parameters for the border class; the next insert of that class takes
		// Thickness 33.
		model.putParameters("com.quabelix.decoration.filter.PlainBorderFilter", Map.of("Thickness", "33"));
		panel.filterList.setSelectedIndex(0);
		// With row 0 selected, the new filter goes in at index 1.
		panel.insertFilter(DecorationXml.parseFilter("PlainBorderFilter"), false);
		panel.filterList.clearSelection();
		// With no selection the filter is added at the end and becomes the selected row, index 3.
		panel.insertFilter(DecorationXml.parseFilter("Solarize"), false);
		// Color keeps its default because only Thickness was stored.
		assertEquals(List.of("Invert", "PlainBorderFilter[Thickness=33;Color=#ffffff]", "Grayscale", "Solarize"), effects());
		assertEquals(3, panel.filterList.getSelectedIndex());
		model.getImageFilters().get(1).setParam("Thickness", "7");
		panel.filterList.setSelectedIndex(1);
		// The clone goes in right after the cloned row, at index 2, with that row's Thickness 7
		// rather than the stored 33.
		panel.cloneFilter(model.getImageFilters().get(1), false);
		assertEquals("PlainBorderFilter[Thickness=7;Color=#ffffff]", effects().get(2), "a clone copies the row's parameters");
	}

	@Test
	void listActionsMoveRemoveCloneCopyAndPaste() throws Exception {
		load("effects://Invert|Grayscale|Solarize");
		panel.filterList.setSelectedIndex(0);
		// The action map entry and the panel method each move the selection down one row. The
		// selection follows the row, so two moves take Invert from first to last.
		panel.filterList.getActionMap().get("moveDown").actionPerformed(null);
		panel.moveDown();
		assertEquals(List.of("Grayscale", "Solarize", "Invert"), effects());
		// Invert is still selected, so moving up swaps it with Solarize.
		panel.moveUp();
		assertEquals(List.of("Grayscale", "Invert", "Solarize"), effects());
		// Delete removes the selected row, Invert.
		panel.filterList.getActionMap().get("delete").actionPerformed(null);
		assertEquals(List.of("Grayscale", "Solarize"), effects());
		panel.filterList.setSelectedIndex(0);
		panel.cloneFilter((ImageFilter) panel.filterList.getSelectedValue(), false);
		assertEquals(List.of("Grayscale", "Grayscale", "Solarize"), effects());
		Clipboard clipboard = new Clipboard("test");
		TransferHandler handler = panel.filterList.getTransferHandler();
		panel.filterList.setSelectedIndex(2);
		handler.exportToClipboard(panel.filterList, clipboard, TransferHandler.COPY);
		assertEquals("effects://Solarize", clipboard.getData(DataFlavor.stringFlavor));
		panel.filterList.setSelectedIndex(0);
		// Pasting with row 0 selected inserts after it, which gives Grayscale, Solarize,
		// Grayscale, Solarize.
		handler.importData(panel.filterList, clipboard.getContents(null));
		assertEquals(List.of("Grayscale", "Solarize", "Grayscale", "Solarize"), effects());
		panel.filterList.setSelectedIndex(2);
		// With index 2 selected, remove drops the second Grayscale.
		panel.remove();
		assertEquals(List.of("Grayscale", "Solarize", "Solarize"), effects());
		assertTrue(panel.filterList.getDragEnabled());
		FilterTransferHandler drag = (FilterTransferHandler) handler;
		panel.filterList.setSelectedIndex(0);
		// A drag within the list: createTransferable, then importData at the drop row, then
		// exportDone with MOVE. Grayscale is added after row 2, then its old row 0 is removed.
		Transferable dragged = drag.createTransferable(panel.filterList);
		panel.filterList.setSelectedIndex(2); // dropped on the last row of the same list
		handler.importData(panel.filterList, dragged);
		drag.exportDone(panel.filterList, dragged, TransferHandler.MOVE);
		assertEquals(List.of("Solarize", "Solarize", "Grayscale"), effects());
		// exportDone with MOVE and no import before it leaves the list at three rows.
		drag.exportDone(panel.filterList, drag.createTransferable(panel.filterList), TransferHandler.MOVE); // dropped elsewhere
		assertEquals(3, effects().size());
		load("effects://Invert|Grayscale|Solarize|TextFilter[Message=Tom;Jerry]"); // a ";" within a value
		// Dragging the text filter checks that its ';' value survives the transfer.
		panel.filterList.setSelectedIndex(3);
		dragged = drag.createTransferable(panel.filterList);
		panel.filterList.setSelectedIndex(0);
		handler.importData(panel.filterList, dragged);
		drag.exportDone(panel.filterList, dragged, TransferHandler.MOVE);
		assertEquals(4, effects().size());
		// The dropped text filter now sits second, after the Invert row it was dropped on, and its
		// original last row is gone.
		assertEquals("Tom;Jerry", model.getImageFilters().get(1).getParams().get("Message"));
	}

	@Test
	void okKeepsTheParametersForTheNextInsertAndCancelRestoresThem() {
		load("effects://PlainBorderFilter[Thickness=10]");
		ImageFilter filter = model.getImageFilters().get(0);
		// Each panel takes the filter's values when it is built: ok sees 10, cancel sees 40.
		FilterParametersPanel ok = new FilterParametersPanel(model, filter, model.getImageFilters());
		filter.setParam("Thickness", "40");
		// Stores the current value, 40, as the last used value for that filter class.
		ok.saveParameters();
		FilterParametersPanel cancel = new FilterParametersPanel(model, filter, model.getImageFilters());
		filter.setParam("Thickness", "5");
		// Puts back 40, the value cancel was built with, and marks the panel as cancelled.
		cancel.restoreParameters();
		assertTrue(cancel.isCancelled());
		assertEquals("40", filter.getParams().get("Thickness"));
		panel.insertFilter(DecorationXml.parseFilter("PlainBorderFilter"), false);
		// The new border takes the saved 40 instead of its default 10.
		assertEquals("40", model.getImageFilters().get(1).getParams().get("Thickness"));
	}

	@Test
	void applyOnlySelectedOrAllButSelected() {
		load("effects://Invert|Grayscale|Solarize");
		panel.filterList.setSelectedIndex(1);
		// Only selected leaves just the selected Grayscale in toList().
		button("Only selected").doClick();
		assertEquals(List.of("Grayscale"), names(model.getImageFilters().toList()));
		button("All but selected").doClick();
		assertEquals(List.of("Invert", "Solarize"), names(model.getImageFilters().toList()));
		// Clicking All but selected a second time brings back all three filters.
		button("All but selected").doClick();
		assertEquals(3, model.getImageFilters().toList().size());
	}

	@Test
	void dropsOfEachKind() throws Exception {
		TransferHandler handler = panel.filterList.getTransferHandler();
		load("effects://Invert|PlainBorderFilter[Thickness=7;Color=#ff0000]");
		File deco = home.resolve("saved.deco").toFile();
		// The two filters are saved to a .deco before the list is replaced.
		DecorationXml.saveFilterFile(deco, model);
		File png = home.resolve("saved.png").toFile();
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
		ImageSaveTask save = new ImageSaveTask(model, model.getOriginalImage(), image, png); // as the preview saves
		save.execute();
		save.get();
		PreviewProcessTest.waitFor(() -> home.resolve(".quabelix/Decoration/processed.count").toFile().exists()); // counted when done

		load("effects://Solarize");
		assertFalse(handler.importData(panel.filterList, new StringSelection("no effects")));
		// A dropped .deco file replaces Solarize with the saved filters.
		handler.importData(panel.filterList, FileListTransferables.create(List.of(deco)));
		assertEquals(List.of("Invert", "PlainBorderFilter[Thickness=7;Color=#ff0000]"), effects(), ".deco replaces");
		load("effects://Solarize");
		// The PNG was saved through ImageSaveTask with those filters, so dropping it restores
		// them.
		handler.importData(panel.filterList, FileListTransferables.create(List.of(png)));
		assertEquals(List.of("Invert", "PlainBorderFilter[Thickness=7;Color=#ff0000]"), effects(), "PNG's filters");
	}

	@Test
	void catalogueChoosersInListAndThumbnails() {
		// A chooser over catalogue decos; its combo box starts with All.
		DecoChooserPanel list = new DecoChooserPanel(model, null);
		JComboBox<?> categories = find(list, JComboBox.class);
		assertEquals("All", categories.getItemAt(0));
		categories.setSelectedIndex(0);
		assertEquals(9, find(list, JList.class).getModel().getSize(), "All: each deco of the 3 categories once");
		categories.setSelectedItem("Borders");
		JList<?> decos = find(list, JList.class);
		decos.setSelectedIndex(1);
		String deco = list.getSelectedDeco();
		assertTrue(deco.endsWith("Gradient%20border.deco"), deco);
		load("effects://Solarize");
		DecorationXml.loadEffectsAndRecord(deco, model); // what OK does
		assertEquals("GradientBorderFilter", model.getImageFilters().get(0).getClass().getSimpleName());
		assertEquals(1, model.getImageFilters().getSize());
		// The recent entry is the chosen deco's URL, compared as a string.
		assertEquals(deco, model.getCategories().getRecent().get(0).toString());

		// Thumbnail form at category 0; choosing 3D shows Black Mirror first, with a rendered
		// icon.
		DecoChooserPanel thumbnails = new DecoChooserPanel(model, null, 0, true);
		find(thumbnails, JComboBox.class).setSelectedItem("3D");
		JList<?> cells = find(thumbnails, JList.class);
		JLabel cell = (JLabel) render(cells, 0);
		assertNotNull(cell.getIcon());
		assertEquals("Black Mirror", cell.getText());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Component render(JList list, int row) {
		return list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(row), row, false, false);
	}

	/**
	 * Clears first, so the list holds only the string's filters.
	 */
	private void load(String effects) {
		model.getImageFilters().clear();
		DecorationXml.loadEffects(effects, model.getImageFilters());
	}

	/**
	 * toEffect text of each filter in model order, the form the assertions compare.
	 */
	private List<String> effects() {
		List<String> effects = new ArrayList<>();
		for (ImageFilter filter : model.getImageFilters()) {
			effects.add(filter.toEffect());
		}
		return effects;
	}

	/**
	 * The same text form for any list, used on toList() results.
	 */
	private static List<String> names(List<ImageFilter> filters) {
		List<String> names = new ArrayList<>();
		filters.forEach(f -> names.add(f.toEffect()));
		return names;
	}

	private static List<String> items(JMenu menu) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			items.add(menu.getItem(i).getText());
		}
		return items;
	}

	/**
	 * Finds a button by the Name of its action, not by its text.
	 */
	private AbstractButton button(String name) {
		return find(panel, AbstractButton.class, b -> b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME)));
	}

	/**
	 * Depth-first search of the component tree; returns the first match, or null.
	 */
	public static <T> T find(Container root, Class<T> type) {
		return find(root, type, c -> true);
	}

	/**
	 * Tests each child before descending into it, so a matching container is returned ahead of its
	 * children.
	 */
	static <T> T find(Container root, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
