/*
 * Tests PosterFontLight, which renders text through a deco filter into a poster image. start
 * redirects user.home, inits with arguments, then builds the interface and the tool bar in that
 * order. Rendering is asynchronous, so tests poll with waitFor, and rerendered waits until the
 * label's icon object is replaced. The tests cover browsing '|' separated texts, the default and
 * chosen deco, background and fit, the font bar, transparent mode, drops of .deco files and
 * written PNGs, kept settings, and copy and save with their processed count.
 */
package com.quabelix.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.filter.DecoFileFilter;
import com.quabelix.decoration.filter.TextOp;
import com.quabelix.decoration.tasks.ImageSaveTask;
import com.quabelix.decoration.component.FileListTransferables;
import com.quabelix.io.IOUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PosterFontLight: texts, browsing, deco, background, fit, font bar, sticker mode, drops, settings, copy and save. */
class PosterFontLightTest {

	@TempDir
	Path home;

	private PosterFontLight start(String... args) {
		System.setProperty("user.home", home.toString());
		PosterFontLight app = new PosterFontLight();
		app.init(args);
		app.getUserInterface();
		app.getToolBar(); // as the main frame does: links the parameters to the poster
		return app;
	}

	/**
	 * Up to 200 tries, 50 ms apart, which is about ten seconds. Each try first runs an empty
	 * invokeAndWait so that events queued on the event thread are handled. The test fails with
	 * "timed out" if the condition still does not hold.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/** Wait for the poster to be rendered again after action. */
	private static void rerendered(PosterFontLightPanel panel, Runnable action) throws Exception {
		// Compares by identity: any new icon object counts as a new rendering.
		Icon before = panel.getImageLabel().getIcon();
		action.run();
		waitFor(() -> panel.getImageLabel().getIcon() != before);
	}

	private static int pixel(PosterFontLightPanel panel, int x, int y) throws Exception {
		// Paints the label into a 400 by 200 image on the event thread and returns the pixel with
		// alpha masked off.
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.getImageLabel().paint(image.getGraphics()));
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	void typedTextsAreRenderedAndBrowsedByShortcutWheelAndHome() throws Exception {
		PosterFontLight app = start("PosterFontLight.Text=One|Two|Three");
		PosterFontLightPanel panel = (PosterFontLightPanel) app.getUserInterface();
		waitFor(() -> panel.getImageLabel().getIcon() != null);
		// The first text becomes the original URL, text:/One.
		assertEquals("text:/One", ((DecorationModel) app.getModel()).getOriginalUrl().toString());
		assertTrue(panel.getImage().getWidth(null) > 20, "the decorated text");

		// nextText returns true when it moved; the icon changes with the new text.
		rerendered(panel, () -> assertTrue(app.nextText()));
		assertEquals("Two", panel.getCurrentText());
		// A one-unit wheel scroll moves on to the next text, Three.
		panel.getImageLabel().dispatchEvent(new MouseWheelEvent(panel.getImageLabel(), MouseWheelEvent.MOUSE_WHEEL, 0, 0,
				1, 1, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		assertEquals("Three", panel.getCurrentText());
		assertFalse(app.nextText(), "no text after the last");
		// The Home action jumps back to the first text.
		panel.getImageLabel().getActionMap().get("Home").actionPerformed(null);
		assertEquals("One", panel.getCurrentText());
		assertFalse(app.previousText(), "no text before the first");

		// Typing on the poster replaces the text
		panel.getImageLabel().getKeyListeners()[0].keyTyped(new KeyEvent(panel.getImageLabel(), KeyEvent.KEY_TYPED, 0, 0,
				KeyEvent.VK_UNDEFINED, 'Z'));
		assertEquals("Z", panel.getCurrentText());
	}

	@Test
	void textSplittingKeepsTheIndexInRange() throws Exception {
		PosterFontLight app = start();
		PosterFontLightPanel panel = (PosterFontLightPanel) app.getUserInterface();
		assertEquals("Hello", panel.getCurrentText(), "default text from the resources: Hello|World");
		panel.setPosterText("A|B|C");
		// Index moved to the third text, C.
		panel.moveTextIndex(2);
		assertEquals("C", panel.getCurrentText());
		panel.setPosterText("X|Y");
		// Index 2 is out of range for two texts, so it drops to the last one, Y.
		assertEquals("Y", panel.getCurrentText(), "index brought back to the last text");
		panel.setPosterText("no pipe");
		// A text without '|' is a single entry.
		assertEquals("no pipe", panel.getCurrentText());
	}

	@Test
	void decoDefaultsToTheLightBlueFrameAndComesFromTheParameter() {
		// The deco is the first filter, a DecoFileFilter whose DecoURL names the .deco.
		DecoFileFilter deco = (DecoFileFilter) ((DecorationModel) start().getModel()).getImageFilters().get(0);
		assertEquals("local://examples/text/frame/light-blue-to-pink-border-orange.deco", deco.getParams().get("DecoURL"));
		String red = "local://examples/text/shadow/red-shadow.deco";
		// A second start takes the deco from the Deco parameter instead.
		deco = (DecoFileFilter) ((DecorationModel) start("PosterFontLight.Deco=" + red).getModel()).getImageFilters().get(0);
		assertEquals(red, deco.getParams().get("DecoURL"));
	}

	@Test
	void backgroundFitFontBarAndStickerMode() throws Exception {
		PosterFontLight app = start("PosterFontLight.Text=Fit");
		DecorationModel model = (DecorationModel) app.getModel();
		PosterFontLightPanel panel = (PosterFontLightPanel) app.getUserInterface();
		// Sizes and lays out the panel so the label can be painted at 400 by 200 for the pixel
		// checks.
		panel.setSize(400, 200);
		panel.doLayout();
		waitFor(() -> panel.getImageLabel().getIcon() != null);
		rerendered(panel, () -> model.setParam("PosterFontLight.Background", "#ff0000"));
		// The poster is smaller than the panel, so the top-middle pixel shows the background.
		assertEquals(0xff0000, pixel(panel, 200, 1), "background above the small poster");
		model.setParam("PosterFontLight.ImageFit", "true");
		// With ImageFit the same pixel stops being the background; pixel throws checked
		// exceptions, hence the try.
		waitFor(() -> {
			try {
				return pixel(panel, 200, 1) != 0xff0000;
			} catch (Exception e) {
				return false;
			}
		});

		JToggleButton bold = null;
		// Tool bar component 5 holds the font controls; Bold is found by its text.
		for (Component c : ((java.awt.Container) app.getToolBar().getComponent(5)).getComponents()) {
			if (c instanceof JToggleButton && "Bold".equals(((JToggleButton) c).getText())) {
				bold = (JToggleButton) c;
			}
			if (c instanceof JComboBox) { // at first start too, the box shows the poster's font
				assertEquals(TextOp.getOverwriteFont().getFamily(), ((Font) ((JComboBox<?>) c).getSelectedItem()).getFamily());
			}
		}
		bold.doClick();
		// Bold changes the overwrite font kept by TextOp.
		assertTrue(TextOp.getOverwriteFont().isBold());

		app.toggleTransparent();
		// Transparent mode turns on the window flag and hides both the menu and the tool bar.
		assertTrue(model.getBoolParam("Window.Transparent") && model.getBoolParam("HideMenu") && model.getBoolParam("HideToolBar"));
		assertFalse(panel.isOpaque() || panel.getImageLabel().isOpaque(), "only the poster shows");
		panel.getImageLabel().getActionMap().get("close").actionPerformed(null); // Escape
		// Closing turns these flags back off and makes the label opaque again.
		assertFalse(model.getBoolParam("Window.Transparent") || model.getBoolParam("HideMenu"));
		assertTrue(panel.getImageLabel().isOpaque());

		model.saveSettings(); // what exit() does
		// A new start reads the saved settings, so Bold is still on.
		assertTrue(start().getModel().getBoolParam("OverwriteFontBold"), "settings kept for the next start");
	}

	@Test
	void droppedDecoOrWrittenPngSetsTheDecoAndFont() throws Exception {
		PosterFontLight app = start("PosterFontLight.Text=Drop");
		DecorationModel model = (DecorationModel) app.getModel();
		PosterFontLightPanel panel = (PosterFontLightPanel) app.getUserInterface();
		File deco = home.resolve("black.deco").toFile();
		// The resource is copied to a file so it can be dropped as a file list.
		try (InputStream in = getClass().getResourceAsStream("examples/text/frame/black-border-white.deco")) {
			Files.copy(in, deco.toPath());
		}
		waitFor(() -> panel.getImageLabel().getIcon() != null);
		// Drops one file through the label's transfer handler.
		java.util.function.Consumer<File> drop = file -> panel.getImageLabel().getTransferHandler().importData(panel.getImageLabel(), FileListTransferables.create(java.util.List.of(file)));
		rerendered(panel, () -> drop.accept(deco));
		// The dropped file's URI is stored as the Deco parameter.
		assertEquals(deco.toURI().toString(), model.getParam("PosterFontLight.Deco"), "kept for the next start");
		String black = "TextFilter[Margin=10;Position=C;Font=SansSerif-BOLD-48;Message=%NAME%;Outline=0;Color=#ffffff]"
				+ "|PlainBorderFilter[Thickness=6;Color=#000000]";
		assertEquals(black, DecorationXml.filtersToString(model.getImageFilters()));

		// A PNG the program wrote (as saveImage does) brings its deco and font back
		File png = home.resolve("Drop.png").toFile();
		// Saves the rendered poster as saveImage does, so the PNG carries the filters and the
		// font.
		ImageSaveTask save = new ImageSaveTask(model, model.getOriginalImage(), (BufferedImage) panel.getImage(), png);
		save.run();
		assertTrue((Boolean) save.get());
		waitFor(() -> new File(IOUtils.getDataDirectory(model), "processed.count").exists()); // counted once done
		// Switches to another deco and font size, so the PNG drop has something to undo.
		DecorationXml.loadEffects("local://examples/text/shadow/red-shadow.deco", model.getImageFilters());
		model.setParam("OverwriteFontSize", "20");
		rerendered(panel, () -> drop.accept(png));
		assertEquals(black, DecorationXml.filtersToString(model.getImageFilters()));
		// The font size comes back from the PNG as 12, replacing 20.
		assertEquals("12", model.getParam("OverwriteFontSize"));
		assertEquals("effects://" + black, model.getParam("PosterFontLight.Deco"));
		rerendered(panel, () -> drop.accept(deco)); // the kept deco, right after the PNG
	}

	@Test
	@Tag("window")
	void copyAndSaveGoThroughTheLicence() throws Exception {
		PosterFontLight app = start("PosterFontLight.Text=Saved");
		PosterFontLightPanel panel = (PosterFontLightPanel) app.getUserInterface();
		waitFor(() -> panel.getImageLabel().getIcon() != null);
		// Counts copies and saves together: 1 after the copy, 2 after the save.
		File count = new File(IOUtils.getDataDirectory(app.getModel()), "processed.count");
		SwingUtilities.invokeLater(app::copyToClipboard);
		waitFor(() -> find(JOptionPane.class) != null); // the one "post online" notice
		// Answers the notice with OK, after which the copy goes on.
		find(JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
		assertEquals("1", Files.readString(count.toPath()));

		((DecorationModel) app.getModel()).setImagesDirectory(home.toFile());
		SwingUtilities.invokeLater(app::saveImage);
		waitFor(() -> find(JFileChooser.class) != null);
		JFileChooser chooser = find(JFileChooser.class);
		// The suggested file name comes from the text, Saved.
		assertEquals("Saved.png", chooser.getSelectedFile().getName());
		// Approved on the event thread, as a click on the chooser's approve button would be.
		SwingUtilities.invokeAndWait(chooser::approveSelection);
		waitFor(() -> home.resolve("Saved.png").toFile().length() > 0);
		// The save raises the count to 2.
		waitFor(() -> count.length() > 0 && read(count).equals("2"));
		assertNotEquals(null, javax.imageio.ImageIO.read(home.resolve("Saved.png").toFile()));
	}

	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	/** The content of a showing dialog of that type. */
	static <T> T find(Class<T> type) {
		// Only JDialogs are checked, and only the first component of each content pane.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog && type.isInstance(((JDialog) window).getContentPane().getComponent(0))) {
				return type.cast(((JDialog) window).getContentPane().getComponent(0));
			}
		}
		return null;
	}
}
