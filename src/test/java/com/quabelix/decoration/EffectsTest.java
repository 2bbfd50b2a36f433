/*
 * Starts the Effects application with a Grayscale effect, drops a generated PNG through
 * TransferableImageFinder, then processes it and checks the result list. The result file is read
 * back to check for gray output. It is then exported to a clipboard and deleted through the list's
 * Delete key action. Components are reached by position: the outer split pane's right side is a
 * second split pane, with the edit panel on its left and the thumbnails on its right.
 */
package com.quabelix.decoration;

import static com.quabelix.decoration.PosterFontLightTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.component.FileListTransferables;
import com.quabelix.decoration.finder.TransferableImageFinder;

import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Effects: the Effect start-up parameter, processing the dropped images, taking the results away. */
class EffectsTest {

	@TempDir
	Path home;

	/**
	 * Effect=name is passed as a start-up argument; user.home is redirected first so the app's
	 * files go to the temporary directory.
	 */
	private Effects start(String effect) {
		System.setProperty("user.home", home.toString());
		Effects app = new Effects();
		app.init(new String[] { "Effect=" + effect });
		return app;
	}

	@Test
	@Tag("window")
	void droppedImagesAreProcessedIntoTemporaryFilesThatCanBeTakenOrDeleted() throws Exception {
		Effects app = start("Grayscale");
		DecorationModel model = (DecorationModel) app.getModel();
		EffectsPanel panel = (EffectsPanel) app.getUserInterface();
		// Outer split pane, then its right component, which is another split pane.
		JSplitPane inner = (JSplitPane) ((JSplitPane) panel.getComponent(0)).getRightComponent();
		assertEquals(1, model.getImageFilters().size());
		Container editPanel = (Container) inner.getLeftComponent();
		assertEquals(4, editPanel.getComponentCount(), "glue, process button, glue, the parameters once");

		File photo = home.resolve("photo.png").toFile();
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// The fill covers every pixel, so the pixel sampled after processing lies inside it.
		red.getGraphics().fillRect(0, 0, 40, 30);
		ImageIO.write(red, "png", photo);
		assertTrue(new TransferableImageFinder(FileListTransferables.create(List.of(photo))).findImages(model), "drop");
		assertEquals(1, model.getImages().size());

		assertTrue(panel.processImage());
		JList<?> results = ((ThumbnailsListPanel) inner.getRightComponent()).getImagesList();
		// Results show up asynchronously, so the test polls until the list holds one entry.
		waitFor(() -> results.getModel().getSize() == 1);
		File result = new File(((URL) results.getModel().getElementAt(0)).toURI());
		assertTrue(result.getParentFile().getName().startsWith("decoration-"));
		int rgb = ImageIO.read(result).getRGB(2, 2);
		// A gray pixel has equal channels, so blue (the low byte) must equal red (bits 16 to 23).
		assertEquals(rgb & 0xff, (rgb >> 16) & 0xff, "grayscale");

		results.setSelectedIndex(0);
		Clipboard clipboard = new Clipboard("test");
		// Exports the selected row the way a copy would; the image flavor must then be offered.
		results.getTransferHandler().exportToClipboard(results, clipboard, TransferHandler.COPY);
		assertTrue(clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor), "dragged out or copied");
		// Calls the action bound to the Delete key directly; a null event is enough for it to
		// remove both the row and its file.
		results.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)).actionPerformed(null);
		assertFalse(result.exists(), "Delete removes the result file");
		assertEquals(0, results.getModel().getSize());
	}
}
