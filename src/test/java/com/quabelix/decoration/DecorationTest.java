package com.quabelix.decoration;

import static com.quabelix.decoration.FilterListPanelTest.dialog;
import static com.quabelix.decoration.FilterListPanelTest.find;
import static com.quabelix.decoration.PreviewProcessTest.onEdt;
import static com.quabelix.decoration.PreviewProcessTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.filter.PlainBorderFilter;
import com.quabelix.io.TransferableUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHeader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Decoration window: menus, tool bar, panes, About, the Images menu, F3; Exit keeps the settings for the next start. */
public class DecorationTest {

	@TempDir
	Path home;
	JFrame frame;

	@AfterEach
	void close() {
		// Tests that never build a window leave frame null.
		if (frame != null) {
			frame.dispose();
		}
	}

	private Decoration start() {
		// Set before the program starts so that every setting is read from and written to this
		// test's empty folder.
		System.setProperty("user.home", home.toString());
		Decoration app = new Decoration();
		app.init(new String[0]);
		return app;
	}

	@Test
	@Tag("window")
	void windowHasItsMenusToolBarPanesAndAboutBox() throws Exception {
		Decoration app = start();
		DecorationPanel panel = (DecorationPanel) app.getUserInterface();
		JMenuBar bar = app.getMenuBar();
		assertEquals(List.of("File", "Images", "Help"), List.of(bar.getMenu(0).getText(), bar.getMenu(1).getText(),
				bar.getMenu(2).getText()));
		assertTrue(texts(bar.getMenu(1)).containsAll(List.of("Add images...", "Add a folder...",
				"Add from a web page...", "Add a Flickr album...", "Generate text buttons...", "Remove all")));
		assertEquals(List.of("About..."), texts(bar.getMenu(2)));
		assertEquals("Exit", texts(bar.getMenu(0)).get(texts(bar.getMenu(0)).size() - 1));
		assertEquals("Open decoration from an address...", texts(bar.getMenu(0)).get(1));
		List<String> buttons = new ArrayList<>();
		for (Component button : app.getToolBar().getComponents()) {
			if (button instanceof AbstractButton) {
				buttons.add(((AbstractButton) button).getText());
			}
		}
		assertEquals(List.of("Open decoration...", "Save decoration...", "Exit", "Add images...", "Images", "Effects",
				"Preview"), buttons);

		// At its preferred size, with the demo and no or 40 images in the list, every pane shows, the preview too
		frame = new JFrame();
		frame.add(panel);
		// The height measured here, with the demo in the preview, is what the 40-image pack must
		// not change.
		frame.pack(); // as the program's start does
		int height = panel.getHeight();
		assertTrue(find(panel, PreviewPanel.class).getHeight() > 100, "the demo shows");
		onEdt(() -> {
			for (int i = 0; i < 40; i++) {
				// These files never exist; only the length of the list matters to the layout.
				app.getDecorationModel().getImages().addElement(home.resolve(i + ".jpg").toUri().toURL());
			}
			frame.pack();
			return null;
		});
		assertEquals(height, panel.getHeight(), "the window's height does not follow the list's");
		frame.dispose();
		onEdt(() -> { app.getDecorationModel().getImages().clear(); return null; });

		// Without a window, setSize and doLayout give the panes real bounds, 800 by 900, for the
		// divider checks.
		panel.setSize(800, 900);
		panel.doLayout();
		JSplitPane files = (JSplitPane) panel.getComponent(0);
		files.doLayout();
		panel.expandFiles();
		// Expanding the files pane moves the divider past 700 of the 900 pixels.
		assertTrue(files.getDividerLocation() > 700);
		panel.expandPreview();
		assertEquals(0, files.getDividerLocation());

		// Added images: the first alone is selected, and Remove selected takes just that one
		ThumbnailsListPanel thumbnails = find(panel, ThumbnailsListPanel.class);
		for (String name : new String[] { "a.png", "b.png", "c.png" }) {
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", home.resolve(name).toFile());
			// Each image is added on the event thread, one per call.
			onEdt(() -> { // as the finders add them
				app.getDecorationModel().getImages().addElement(home.resolve(name).toUri().toURL());
				return null;
			});
		}
		// The first image is selected only after the add has been handled, so the test waits for
		// it.
		waitFor(() -> !thumbnails.getImagesList().isSelectionEmpty());
		assertArrayEquals(new int[] { 0 }, thumbnails.getImagesList().getSelectedIndices());
		// Only index 0 is selected, so two of the three images remain.
		thumbnails.cleanSelected();
		assertEquals(2, app.getDecorationModel().getImages().getSize());

		AboutPanel about = new AboutPanel(app.getDecorationModel());
		assertEquals("Quabelix Decoration", ((JXHeader) about.getComponent(0)).getTitle());
	}

	/** A first start that adds a photo, sets the output options and leaves by Exit (which ends its JVM) */
	public static void main(String[] args) throws Exception {
		// This runs in its own JVM, started by the test below, because exit ends the JVM it runs
		// in. args[0] is the photo URL.
		Decoration app = new Decoration();
		app.init(new String[0]);
		DecorationModel model = app.getDecorationModel();
		model.getImages().addElement(new URL(args[0]));
		model.getCategories().addToFavorites(new URL("file:/decos/f.deco"));
		OutputSettings output = model.getFileNamer();
		output.setOutputDir("/out");
		output.setRenameSuffix("-%DECO%");
		output.setOverwritePolicy(OutputSettings.OverwritePolicy.RENAME);
		output.setSaveFormat(OutputSettings.SaveFormat.BMP);
		output.setOutputQuality(55);
		model.putParameters(PlainBorderFilter.class.getName(), Map.of("Thickness", "3"));
		// Exit writes the settings under user.home and ends the JVM; the test expects status 0.
		app.exit();
	}

	@Test
	void firstStartShowsTheDemoAndExitKeepsImagesEffectsAndOptionsForTheNextStart() throws Exception {
		URL photo = home.resolve("photo.png").toUri().toURL();
		// The child JVM uses this JVM's class path and the same temporary home, and is headless.
		// inheritIO shows its output in the test log.
		Process first = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djava.awt.headless=true",
				DecorationTest.class.getName(), photo.toString()).inheritIO().start();
		assertEquals(0, first.waitFor());

		// A second start in this JVM reads what the first one left in the same home.
		DecorationModel model = start().getDecorationModel();
		// photo.png is never written, so only its URL is kept.
		assertEquals(List.of(photo), model.getImages().toList());
		// main sets no filters, so the demo of the first start is what was saved.
		assertTrue(DecorationXml.filtersToString(model.getImageFilters()).matches("PlainBorderFilter\\[.*\\]\\|MirrorFilter\\[.*\\]"),
				"the Black Mirror demo of the first start");
		assertEquals(List.of(new URL("file:/decos/f.deco")), model.getCategories().getFavorites());
		OutputSettings read = model.getFileNamer();
		assertEquals(new File("/out"), read.getOutputDir());
		assertEquals("-%DECO%", read.getRenameSuffix());
		// The output suffix is the rename suffix with %DECO% replaced by the deco's name:
		// "-%DECO%" gives "-Black Mirror".
		assertEquals("-Black Mirror", read.getOutputSuffix());
		assertEquals(OutputSettings.OverwritePolicy.RENAME, read.getOverwritePolicy());
		assertEquals(OutputSettings.SaveFormat.BMP, read.getSaveFormat());
		assertEquals(55f, read.getOutputQuality());
		assertEquals(Map.of("Thickness", "3"), model.getParameters(PlainBorderFilter.class.getName()));
	}

	@Test
	@Tag("window")
	void aFolderAddsTheImagesOfTheFolderAndItsSubFolders() throws Exception {
		DecorationModel model = images(start());
		Path photos = Files.createDirectories(home.resolve("photos/sub/deeper"));
		for (String name : new String[] { "photos/a.jpg", "photos/B.PNG", "photos/notes.txt", "photos/sub/c.gif",
				"photos/sub/deeper/d.bmp" }) {
			Files.createFile(home.resolve(name));
		}
		// invokeLater, because the action opens a modal dialog that would block this thread until
		// it closes.
		SwingUtilities.invokeLater(() -> item("Add a folder...").doClick());
		// This chooses home/photos: five files in three levels, of which notes.txt is not an
		// image.
		choose(photos.getParent().getParent().toFile());
		waitFor(() -> model.getImages().size() == 4);
		List<String> names = new ArrayList<>();
		// Only the file name is kept, so the order of the folder walk does not matter once sorted.
		model.getImages().toList().forEach(url -> names.add(url.getPath().substring(url.getPath().lastIndexOf('/') + 1)));
		Collections.sort(names);
		// The upper-case extension counts as an image. "B.PNG" sorts first because upper case
		// sorts before lower case.
		assertEquals(List.of("B.PNG", "a.jpg", "c.gif", "d.bmp"), names);
	}

	@Test
	@Tag("window")
	void pastedPixelImageIsAddedUnderTheTypedName() throws Exception {
		DecorationModel model = images(start());
		TransferableUtils.copyToClipboard(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB));
		SwingUtilities.invokeLater(() -> item("Paste images").doClick());
		answer("Image name", "pasted");
		waitFor(() -> model.getImages().size() == 1);
		File pasted = new File(model.getImages().get(0).toURI());
		// The typed name gets a .png extension.
		assertEquals("pasted.png", pasted.getName());
		assertEquals(30, ImageIO.read(pasted).getWidth());
	}

	@Test
	@Tag("window")
	void blankImageOfTheTypedSizeIsAddedAndTheSizeKept() throws Exception {
		DecorationModel model = images(start());
		SwingUtilities.invokeLater(() -> item("Add a blank image...").doClick());
		answer("Blank image", "64 x 48");
		answer("Image name", "blank");
		waitFor(() -> model.getImages().size() == 1);
		BufferedImage blank = ImageIO.read(new File(model.getImages().get(0).toURI()));
		assertEquals(64, blank.getWidth());
		// An alpha of 0 means the blank image is transparent.
		assertEquals(0, blank.getRGB(10, 10) >>> 24, "transparent");
		// The typed size is kept in the finder settings for the next blank image.
		assertEquals(new Dimension(64, 48), model.getFinderSettings().getSize());
	}

	@Test
	@Tag("window")
	void escStopsThePreloadingOfThumbnailsAndCtrlF5RestartsIt() throws Exception {
		DecorationModel model = images(start());
		ThumbnailsListPanel list = find(frame, ThumbnailsListPanel.class);
		// The loader is stopped before any image is added.
		onEdt(() -> { list.getActionMap().get("StopBrowsing").actionPerformed(null); return null; });
		URL first = photo("first.png", 40), second = photo("second.png", 50);
		onEdt(() -> { // the loader, stopped while it waited, reads the first one and ends
			model.getImages().addElement(first);
			model.getImages().addElement(second);
			return null;
		});
		waitFor(() -> model.getImageInfo(first).getSize() != null);
		// The pause gives a loader that did not stop time to read the second image, so the null
		// below shows the stop.
		Thread.sleep(500);
		assertNull(model.getImageInfo(second).getSize(), "not read while stopped");
		onEdt(() -> { list.getActionMap().get("RestartBrowsing").actionPerformed(null); return null; });
		waitFor(() -> new Dimension(50, 50).equals(model.getImageInfo(second).getSize()));
	}

	@Test
	@Tag("window")
	void selectedImagesAreSavedIntoAFolderOrCopied() throws Exception {
		DecorationModel model = images(start());
		URL photo = photo("photo.png", 40), other = photo("other.png", 20);
		ThumbnailsListPanel list = find(frame, ThumbnailsListPanel.class);
		onEdt(() -> {
			model.getImages().addElement(photo);
			model.getImages().addElement(other);
			list.getImagesList().setSelectedIndex(0);
			return null;
		});
		File folder = home.resolve("saved").toFile();
		folder.mkdirs();
		SwingUtilities.invokeLater(() -> item("Save images...").doClick());
		choose(folder);
		waitFor(() -> folder.list().length == 1);
		// Only the selected image, index 0 of width 40, is saved.
		assertEquals(40, ImageIO.read(new File(folder, "photo.png")).getWidth());

		onEdt(() -> { item("Copy images").doClick(); return null; });
		// Copy uses the same selection and the system clipboard.
		assertEquals(40, ((Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor)).getWidth(null));
	}

	@Test
	@Tag("window")
	void f3OpensAnImageInThePreview() throws Exception {
		DecorationModel model = images(start());
		URL photo = photo("opened.png", 40);
		PreviewPanel preview = find(frame, PreviewPanel.class);
		SwingUtilities.invokeLater(() -> preview.getActionForKeyStroke(KeyStroke.getKeyStroke("F3")).actionPerformed(null));
		choose(new File(photo.toURI()));
		waitFor(() -> photo.equals(model.getOriginalUrl()));
		// F3 shows the file in the preview without adding it to the batch.
		assertFalse(model.getImages().contains(photo), "shown, not added to the batch");
	}

	/** The window of the started program, with its image list emptied */
	private DecorationModel images(Decoration app) throws Exception {
		// Built on the event thread and kept in frame so that close() disposes it.
		frame = onEdt(() -> {
			JFrame f = new JFrame();
			f.setJMenuBar(app.getMenuBar());
			f.add(app.getUserInterface());
			f.pack();
			f.setVisible(true);
			return f;
		});
		// The demo start may already hold images; clearing makes the counts in each test start
		// from zero.
		app.getDecorationModel().getImages().clear();
		return app.getDecorationModel();
	}

	private JMenuItem item(String text) {
		JMenu images = frame.getJMenuBar().getMenu(1);
		for (int i = 0; i < images.getItemCount(); i++) {
			// JMenu.getItem returns null for a separator.
			if (images.getItem(i) != null && text.equals(images.getItem(i).getText())) {
				return images.getItem(i);
			}
		}
		// Null when no item has the text; a following doClick then throws NullPointerException.
		return null;
	}

	private URL photo(String name, int size) throws Exception {
		File file = home.resolve(name).toFile();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.toURI().toURL();
	}

	/** Types text into the input dialog titled title once it shows, and presses OK */
	public static void answer(String title, String text) throws Exception {
		// The dialog opens later, on the event thread, so the test waits for it.
		waitFor(() -> dialog(title) != null);
		onEdt(() -> { find(dialog(title), JTextField.class).setText(text); return null; });
		FilterListPanelTest.press(title, "OK");
	}

	/** Chooses file in the file chooser once one shows */
	static void choose(File file) throws Exception {
		// The chooser shows only after the action that opens it has run.
		waitFor(() -> PosterFontLightTest.find(JFileChooser.class) != null);
		onEdt(() -> {
			JFileChooser chooser = PosterFontLightTest.find(JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	private static List<String> texts(JMenu menu) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			// Separators come back as null and are skipped.
			if (menu.getItem(i) != null) {
				texts.add(menu.getItem(i).getText());
			}
		}
		return texts;
	}
}
