/*
 * Tests the Pastel application, which shows the catalogue's decos applied to one photo. photo
 * writes a JPEG with a filled oval at a chosen size into the temporary home. start sets user.home,
 * inits the app with arguments and lays the panel out at 400 by 600 on the event thread. The
 * layout is read by position: a split pane whose bottom holds a row of category buttons and the
 * thumbnails list. decos() turns the model's image URLs into decoded file names, so assertions
 * name decos as .deco files.
 */
package com.quabelix.decoration;

import static com.quabelix.decoration.PosterFontLightTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.component.ComponentPaths;
import com.quabelix.decoration.component.ZoomableImageView;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.tasks.ExportTask;
import com.quabelix.io.IOUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pastel: one photo, the catalogue's decos rendered on it, applying, favorites, export, preview, hidden decos. */
class PastelTest {

	@TempDir
	Path home;

	private DecorationModel model;
	private PastelPanel panel;

	/**
	 * The oval gives the decos something to render on; the width makes the file name unique, for
	 * example photo300.jpg.
	 */
	private File photo(int width, int height) throws Exception {
		File file = home.resolve("photo" + width + ".jpg").toFile();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillOval(width / 4, height / 4, width / 2, height / 2);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private void start(String... args) throws Exception {
		System.setProperty("user.home", home.toString());
		Pastel app = new Pastel();
		app.init(args);
		model = (DecorationModel) app.getModel();
		SwingUtilities.invokeAndWait(() -> { // as the main frame: laid out before the panel's own invokeLater
			panel = (PastelPanel) app.getUserInterface();
			panel.setSize(400, 600);
			panel.doLayout();
		});
	}

	private JSplitPane split() {
		return (JSplitPane) panel.getComponent(0);
	}

	private ThumbnailsListPanel thumbnails() {
		// The bottom of the split is a panel: component 0 holds the category buttons, component 1
		// the thumbnails.
		return (ThumbnailsListPanel) ((JPanel) split().getBottomComponent()).getComponent(1);
	}

	private void category(String name) {
		// Category buttons are matched by tooltip, and every match is clicked.
		for (Component button : ((Container) ((JPanel) split().getBottomComponent()).getComponent(0)).getComponents()) {
			if (name.equals(((AbstractButton) button).getToolTipText())) {
				((AbstractButton) button).doClick();
			}
		}
	}

	private List<String> decos() {
		return model.getImages().toList().stream().map(PastelTest::name).toList();
	}

	private static String name(URL url) {
		// The last path segment, URL-decoded, so Black%20Mirror.deco becomes Black Mirror.deco.
		return java.net.URLDecoder.decode(url.getPath().substring(url.getPath().lastIndexOf('/') + 1), java.nio.charset.StandardCharsets.UTF_8);
	}

	@Test
	void exportWritesOnePhotoPerDecoThroughTheLicence() throws Exception {
		// Built without start because only the model is needed, not the panel.
		System.setProperty("user.home", home.toString());
		Pastel app = new Pastel();
		app.init(new String[0]);
		model = (DecorationModel) app.getModel();
		model.setOriginalUrl(photo(300, 200).toURI().toURL());
		List<URL> decos = List.of(getClass().getResource("examples/borders/White border.deco"),
				getClass().getResource("examples/3d/Black Mirror.deco"));
		File out = home.resolve("out").toFile();
		// run() executes the task on this thread, then get() returns the files it wrote.
		ExportTask export = new ExportTask(model, decos, out, false);
		export.run();
		// Each name is the photo name, " - ", the deco name, and .png, in the order the decos were
		// given.
		assertEquals(List.of(new File(out, "photo300 - White border.png"), new File(out, "photo300 - Black Mirror.png")),
				export.get());
		// The mirror adds height beyond the 200 pixel photo.
		assertTrue(ImageIO.read(export.getFiles().get(1)).getHeight() > 200, "mirrored below the photo");
		RefreshableListModel<ImageFilter> mirror = new RefreshableListModel<>();
		DecorationXml.loadEffects(decos.get(1).toString(), mirror);
		// The exported PNG records its own deco's filters, in text form, under Software_Filters.
		assertEquals(DecorationXml.filtersToString(mirror), ComponentPaths.getValue(export.getFiles().get(1), "Software_Filters"), "its own deco");
		// The count is written after the export, so the test polls until it reads 2, one for each
		// image.
		waitFor(() -> read(new File(IOUtils.getDataDirectory(model), "processed.count")).equals("2"));
	}

	/**
	 * Returns empty text if the read fails, so a polling caller just tries again.
	 */
	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	@Tag("window")
	void photoAndCategoriesShowTheDecosRenderedOnTheScaledPhoto() throws Exception {
		File photo = photo(1600, 1200);
		start("File=" + photo, "DefaultZoom=Fit");
		assertEquals(photo.toURI().toURL(), model.getOriginalUrl());
		// The 1600 pixel wide photo loads 1000 wide.
		assertEquals(1000, model.getOriginalImage().getImage().getWidth(), "Resize1000");
		// The first category shown holds these three decos.
		assertEquals(List.of("Black Mirror.deco", "Shadow.deco", "Button.deco"), decos());
		URL mirror = model.getImages().get(0);
		// Thumbnails render in the background; polls until the first deco has one.
		waitFor(() -> model.getImageInfo(mirror).getThumbnail() != null);
		category("Borders");
		assertEquals(List.of("White border.deco", "Gradient border.deco", "Rounded.deco"), decos());

		// A .deco copied into the data directory shows up under Personal.
		Files.copy(Path.of(getClass().getResource("examples/3d/Shadow.deco").toURI()),
				IOUtils.getDataDirectory(model).toPath().resolve("Mine.deco"));
		category("Personal");
		assertEquals(List.of("Mine.deco"), decos());

		// Preview zoom from DefaultZoom, fitted once the preview has its size; Resize1000 off keeps the photo's size
		ZoomableImageView view = FilterListPanelTest.find(panel, ZoomableImageView.class);
		SwingUtilities.invokeAndWait(() -> view.setSize(400, 300)); // laid out in the main frame once shown
		waitFor(() -> Math.abs(view.getScale() - 0.4) < 0.001); // 400 / 1000 and 300 / 750
		// After a manual location and a resize, the image location goes back to null.
		SwingUtilities.invokeAndWait(() -> { view.setImageLocation(new java.awt.Point()); view.setSize(500, 300); });
		waitFor(() -> view.getImageLocation() == null);
		// With Resize1000 off, the next photo keeps its 1200 pixel width.
		model.setParam("Resize1000", "false");
		model.setOriginalUrl(photo(1200, 900).toURI().toURL());
		assertEquals(1200, model.getOriginalImage().getImage().getWidth());
	}

	@Test
	@Tag("window")
	void clickedDecoIsAppliedAndKeptInRecentOrFavoritesAndCopied() throws Exception {
		start("File=" + photo(300, 200));
		JList<?> list = thumbnails().getImagesList();
		// Selecting a row applies that deco: the filter list gets Shadow, and the deco's URL goes
		// first in Recent.
		list.setSelectedIndex(1);
		assertEquals("Shadow", model.getImageFilters().get(0).getClass().getSimpleName().replace("Filter", ""));
		assertEquals(model.getImages().get(1), model.getCategories().getRecent().get(0));

		// Acts on the selected thumbnail, Shadow.
		thumbnails().addToFavorites();
		category("Favorites");
		assertEquals(List.of("Shadow.deco"), decos());
		list.setSelectedIndex(0);
		// cleanSelected on the only favorite leaves the favorites empty.
		thumbnails().cleanSelected();
		assertEquals(List.of(), model.getCategories().getFavorites());

		category("3D");
		// Copying two rows exports rendered PNGs into a pastel- temporary folder, named after the
		// photo and the deco, at the photo's width.
		list.setSelectedIndices(new int[] { 0, 2 });
		Clipboard clipboard = new Clipboard("test");
		list.getTransferHandler().exportToClipboard(list, clipboard, TransferHandler.COPY);
		@SuppressWarnings("unchecked")
		List<File> copied = (List<File>) clipboard.getData(DataFlavor.javaFileListFlavor);
		assertEquals(2, copied.size());
		assertTrue(copied.get(0).getParentFile().getName().startsWith("pastel-"));
		assertEquals("photo300 - Button.png", copied.get(1).getName());
		assertEquals(300, ImageIO.read(copied.get(1)).getWidth());

		// The preview copy action puts an image on the system clipboard.
		model.getActionContext().getAction("PreviewCopyImage").actionPerformed(null);
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
	}

	@Test
	@Tag("window")
	void hideDecosParameterHidesTheDecoPanel() throws Exception {
		start("HideDecos=true");
		// An empty invokeAndWait lets layout work already queued on the event thread run first.
		SwingUtilities.invokeAndWait(() -> { });
		// 600 is the panel height set in start; the divider must sit within two pixels of the
		// bottom.
		assertTrue(split().getDividerLocation() >= 600 - split().getDividerSize() - 2, "divider at the bottom");
	}
}
