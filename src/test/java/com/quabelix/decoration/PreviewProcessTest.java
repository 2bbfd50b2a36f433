/*
 * Tests the preview and processing parts of the Decoration window on small images written in the
 * test directory. Before each test, a fresh program is started with its home folder in that
 * directory. Its filters are cleared and two images are queued: photo1, a 40x30 JPEG, and photo2,
 * a 32x24 PNG. Each image is black except for one red pixel at (1,1), and the output goes to
 * home/out with overwrite set to ALWAYS. Preview rendering and processing run in the background,
 * so the tests poll with waitFor and touch Swing components through onEdt on the event thread. The
 * tests cover zoom and split view, copy and drag-out, output options, overwrite questions,
 * stopping a run, and batches of deco files.
 */
package com.quabelix.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.component.ZoomableImageView;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The preview and processing side of the Decoration window (built headless), on images made here. */
public class PreviewProcessTest {

	@TempDir
	Path home;
	/**
	 * Rebuilt before each test, as are the model and the two photos.
	 */
	Decoration app;
	DecorationModel model;
	File photo1, photo2;

	@BeforeEach
	void startDecoration() throws Exception {
		System.setProperty("user.home", home.toString());
		app = new Decoration();
		app.init(new String[0]);
		model = app.getDecorationModel();
		// With no filters, the preview and output widths equal the photo widths, which the width
		// checks rely on.
		model.getImageFilters().clear();
		photo1 = image("photo1.jpg", "jpg", 40, 30);
		photo2 = image("photo2.png", "png", 32, 24);
		model.getImages().addElement(photo1.toURI().toURL());
		model.getImages().addElement(photo2.toURI().toURL());
		model.getFileNamer().setOutputDir(home.resolve("out").toString());
		// ALWAYS keeps overwrite questions away, except in the tests that set ASK or RENAME
		// themselves.
		model.getFileNamer().setOverwritePolicy(OutputSettings.OverwritePolicy.ALWAYS);
	}

	@Test
	@Tag("window")
	void previewFollowsTheImageAndTheFiltersWhenAutoPreviewIsOn() throws Exception {
		PreviewPanel preview = new PreviewPanel(model, model.getImageFilters());
		ZoomableImageView view = FilterListPanelTest.find(preview, ZoomableImageView.class);
		model.setOriginalUrl(photo2.toURI().toURL());
		// The photo appears at its own width of 32; waitFor runs the check on the event thread.
		waitFor(() -> width(view) == 32);
		model.getImageFilters().addElement(DecorationXml.parseFilter("PlainBorderFilter[Thickness=4;Color=#00ff00]"));
		// A 4 pixel border on each side makes 32 + 2*4 = 40, which shows that adding a filter
		// starts a new preview.
		waitFor(() -> width(view) == 40);
		model.setAutoPreview(false);
		model.getImageFilters().addElement(DecorationXml.parseFilter("PlainBorderFilter[Thickness=10]"));
		// The pause gives a wrongly started preview time to show, so the next check would catch
		// it.
		Thread.sleep(500);
		assertEquals(40, (int) onEdt(() -> width(view)), "no preview while auto preview is off");
		preview.preview();
		// An explicit preview applies the 10 pixel border: 40 + 2*10 = 60.
		waitFor(() -> width(view) == 60);
	}

	@Test
	@Tag("window")
	void zoomFitHundredWheelAndSplit() throws Exception {
		PreviewPanel preview = new PreviewPanel(model, model.getImageFilters());
		ZoomableImageView view = FilterListPanelTest.find(preview, ZoomableImageView.class);
		model.setOriginalUrl(photo1.toURI().toURL());
		waitFor(() -> width(view) == 40);
		// All the zoom, split and paint calls below run in one event-thread job, so no rendering
		// of the preview can come between them.
		onEdt(() -> {
			view.setSize(200, 150);
			preview.zoomFit();
			// A 40x30 image in a 200x150 view fits at 200/40 = 150/30 = 5.
			assertEquals(5.0, view.getScale(), 0.01);
			assertTrue(view.isZoomFit());
			view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
			// One wheel notch upward changes the scale from 5 to 6.
			assertEquals(6.0, view.getScale(), 0.01);
			assertFalse(view.isZoomFit(), "a wheel zoom leaves fit");
			preview.zoom100();
			assertEquals(1.0, view.getScale(), 0.01);
			preview.toggleSplit();
			assertNotNull(view.getSplitImage());
			preview.toggleSplit();
			assertNull(view.getSplitImage());
			// Counts the motion listeners before and after: the split image adds one listener for
			// the divider.
			int motion = view.getMouseMotionListeners().length;
			view.setSplitImage(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB));
			view.setSplitImage(view.getImage()); // another image while one shows
			// Setting a second split image while one shows must not add a second listener; the
			// count grows by exactly one.
			assertEquals(motion + 1, view.getMouseMotionListeners().length, "the divider follows the mouse");
			view.setSplitImage(null);
			view.setSplitImage(null);
			// Clearing the split image twice removes the listener once, bringing the count back to
			// where it was.
			assertEquals(motion, view.getMouseMotionListeners().length);
			view.setBorder(BorderFactory.createLineBorder(Color.GREEN, 2));
			BufferedImage shot = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
			view.paint(shot.getGraphics());
			// The point (0,75) is on the 2 pixel border at the middle of the left edge; green
			// there shows that the border is drawn over the image.
			assertEquals(0x00ff00, shot.getRGB(0, 75) & 0xffffff, "the border is painted after the image");
			return null;
		});
	}

	@Test
	@Tag("window")
	void fitChosenBeforeTheFirstPreviewIsInAppliesToIt() throws Exception {
		model.setOriginalUrl(photo1.toURI().toURL());
		model.getImageFilters().addElement(DecorationXml.parseFilter("Invert"));
		ZoomableImageView view = onEdt(() -> {
			PreviewPanel preview = new PreviewPanel(model, model.getImageFilters());
			FilterListPanelTest.find(preview, ZoomableImageView.class).setSize(200, 150);
			// The view is sized before zoomFit, so the fit can be worked out as 200/40 = 5 when
			// the image comes.
			preview.zoomFit(); // the preview is still being rendered
			return FilterListPanelTest.find(preview, ZoomableImageView.class);
		});
		waitFor(() -> width(view) == 40);
		assertEquals(5.0, (double) onEdt(view::getScale), 0.01);
	}

	@Test
	@Tag("window")
	void showInAWindowCopyWatermarkedDragOutAsPngAndSizeInThePopup() throws Exception {
		// Built on the event thread, because this test also shows windows and popups from the
		// panel.
		PreviewPanel preview = onEdt(() -> new PreviewPanel(model, model.getImageFilters()));
		ZoomableImageView view = FilterListPanelTest.find(preview, ZoomableImageView.class);
		model.setOriginalUrl(photo1.toURI().toURL());
		waitFor(() -> width(view) == 40);
		// Opens the preview in its own window, which the next lines find by its "Preview" title.
		onEdt(preview::showImageInWindow);
		waitFor(() -> FilterListPanelTest.dialog("Preview") != null);
		assertTrue(FilterListPanelTest.dialog("Preview").isUndecorated());
		onEdt(() -> { FilterListPanelTest.dialog("Preview").dispose(); return null; });
		// copyImage is queued instead of waited on, because it shows a modal notice, which the
		// test thread then closes by pressing OK.
		SwingUtilities.invokeLater(preview::copyImage);
		FilterListPanelTest.press("Thank you", "OK"); // the licence notice, once
		Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertEquals(40, copied.getWidth(null));
		// Copying counts as processing: processed.count under the home folder goes from nothing to
		// 1.
		assertEquals("1", Files.readString(home.resolve(".quabelix/Decoration/processed.count")).trim(), "a copy counts");
		Clipboard drag = new Clipboard("drag"); // what a shift-drag of the image carries: the image and a PNG file
		// The export goes to a private clipboard, so the system clipboard keeps the copied image
		// read above.
		onEdt(() -> { view.getTransferHandler().exportToClipboard(view, drag, TransferHandler.COPY); return null; });
		assertEquals(view.getImage(), drag.getData(DataFlavor.imageFlavor));
		// The file list flavour holds a PNG file with the rendered image, 40 pixels wide.
		File dragged = ((List<File>) drag.getData(DataFlavor.javaFileListFlavor)).get(0);
		assertTrue(dragged.getName().endsWith(".png"));
		assertEquals(40, ImageIO.read(dragged).getWidth());
		// The panel is put in a visible frame, so the popup menu has a layered pane to appear in.
		JFrame frame = onEdt(() -> { JFrame f = new JFrame(); f.add(preview); f.pack(); f.setVisible(true); return f; });
		onEdt(() -> { preview.showPopupMenu(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true)); return null; });
		JPopupMenu popup = onEdt(() -> FilterListPanelTest.find(frame.getLayeredPane(), JPopupMenu.class, JPopupMenu::isVisible));
		// The popup shows the image size as a label, with a space after the height.
		assertNotNull(FilterListPanelTest.find(popup, JLabel.class, label -> "40 x 30 ".equals(label.getText())));
		onEdt(() -> { frame.dispose(); return null; });
	}

	@Test
	void outputOptionsInTheOrderOfTheSettings() {
		OutputOptionsPanel options = new OutputOptionsPanel(model);
		// The first combo box is the overwrite policy; the format combo is the one with 4 items
		// and "png" at index 2.
		List<JComboBox> combos = Arrays.asList(FilterListPanelTest.find(options, JComboBox.class),
				FilterListPanelTest.find(options, JComboBox.class, c -> c.getItemCount() == 4 && "png".equals(c.getItemAt(2))));
		assertEquals(List.of("Ask", "Overwrite", "Keep", "Rename"), items(combos.get(0)));
		assertEquals(List.of("As input", "jpeg", "png", "bmp"), items(combos.get(1)));
		FilterListPanelTest.find(options, JTextField.class).setText("-%DECO%");
		// Index 3 is "Rename", and in the format combo index 1 is "jpeg".
		combos.get(0).setSelectedIndex(3);
		combos.get(1).setSelectedIndex(1);
		FilterListPanelTest.find(options, JSlider.class).setValue(90);
		// ok writes the panel's values to the model's output settings; a new panel built
		// afterwards reads the suffix back from them.
		options.ok();
		OutputSettings settings = model.getFileNamer();
		assertEquals(OutputSettings.OverwritePolicy.RENAME, settings.getOverwritePolicy());
		assertEquals(OutputSettings.SaveFormat.JPEG, settings.getSaveFormat());
		assertEquals(90f, settings.getOutputQuality());
		assertEquals("-%DECO%", FilterListPanelTest.find(new OutputOptionsPanel(model), JTextField.class).getText());
	}

	@Test
	@Tag("window") // the overwrite question and the new name are dialogs
	void askedRenameWithTheNameCancelledKeepsTheFile() throws Exception {
		model.getFileNamer().setOverwritePolicy(OutputSettings.OverwritePolicy.ASK);
		// resolveTarget blocks on its dialogs, so it runs off the event thread while the test
		// presses the buttons.
		CompletableFuture<OutputSettings.WriteDecision> decision = CompletableFuture.supplyAsync(
				() -> model.getFileNamer().resolveTarget(photo1, model));
		FilterListPanelTest.press("Overwrite", "Rename");
		// Cancelling the new-name input after choosing Rename gives a decision that does not
		// overwrite, so the existing file is kept.
		FilterListPanelTest.press("Input", "Cancel");
		assertFalse(decision.get().isOverwrite());
	}

	@Test
	@Tag("window") // the overwrite question is a dialog
	@Timeout(60) // a frozen event thread
	void processOverExistingFilesAsksForEachAndEnds() throws Exception {
		ProcessPanel process = new ProcessPanel(model);
		process.setOutputDir(home.resolve("out").toString());
		home.resolve("out").toFile().mkdir();
		// Both output files exist already, so with ASK each photo brings up an overwrite question.
		image("out/photo1.jpg", "jpg", 40, 30);
		image("out/photo2.png", "png", 32, 24);
		model.getImageFilters().addElement(DecorationXml.parseFilter("Invert"));
		model.getFileNamer().setOverwritePolicy(OutputSettings.OverwritePolicy.ASK);
		onEdt(process::startProcess);
		// Holds the question seen at the previous poll; a question is answered only after it has
		// been seen at two polls in a row.
		Dialog[] shown = { null };
		waitFor(() -> { // Yes to each question once it has shown, until the process ends
			Dialog question = FilterListPanelTest.dialog("Overwrite");
			if (question != null && question == shown[0]) {
				// This listener keeps the event thread busy for one second after each answer;
				// processing must still get through both questions.
				question.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent e) { // the window busy a while after the answer
						LockSupport.parkNanos(1_000_000_000L);
					}
				});
				FilterListPanelTest.find(question, AbstractButton.class, b -> "Yes".equals(b.getText())).doClick(0);
			}
			shown[0] = question;
			// The run has ended once the start button is enabled again; waitFor gives it about 10
			// seconds.
			return process.startButton.isEnabled();
		});
		// Inverting the red pixel gives cyan 0x00ffff, which proves photo2 was processed and
		// written over the old file.
		assertEquals(0x00ffff, ImageIO.read(home.resolve("out/photo2.png").toFile()).getRGB(1, 1) & 0xffffff, "overwritten");
	}

	@Test
	void processStopsMidRun() throws Exception {
		ProcessPanel process = new ProcessPanel(model);
		model.getImageFilters().addElement(DecorationXml.parseFilter("Invert"));
		// 2 + 30 = 32 queued images; with RENAME each one gets its own file, so a full run would
		// leave 32 files.
		for (int i = 0; i < 30; i++) {
			model.getImages().addElement(photo1.toURI().toURL());
		}
		process.setOutputDir(home.resolve("stop").toString());
		model.getFileNamer().setOverwritePolicy(OutputSettings.OverwritePolicy.RENAME);
		onEdt(process::startProcess);
		// The first written file shows the run is under way before it is stopped.
		waitFor(() -> home.resolve("stop").toFile().list() != null && home.resolve("stop").toFile().list().length > 0);
		onEdt(process::stopProcess);
		waitFor(() -> process.startButton.isEnabled());
		// The image being saved when the stop came may still finish, so the count is read only
		// after this pause.
		Thread.sleep(1500); // the image being saved when stopped ends
		assertTrue(home.resolve("stop").toFile().list().length < 32, "stopped before the end");
	}

	@Test
	@Tag("window") // the window's image list takes drops: it needs a display
	void batchOfDecosInFoldersOrWithSuffixesRestoresTheSettingsAndStops() throws Exception {
		DecorationPanel window = onEdt(() -> (DecorationPanel) app.getUserInterface());
		String out = home.resolve("out").toString();
		// Points the window's processing at the out folder, which the batch must set again after
		// each deco.
		window.processFile(out);
		List<String> decos = List.of(deco("White border", "PlainBorderFilter"), deco("Negative", "JHLabsFilter[Invert]"));
		BatchDecorationPanel batch = onEdt(() -> new BatchDecorationPanel(window, model));
		// Set to true if the list's selection ever changes off the event thread; it is checked at
		// the end.
		boolean[] offEdt = { false };
		FilterListPanelTest.find(batch, JList.class).addListSelectionListener(e -> offEdt[0] |= !SwingUtilities.isEventDispatchThread());
		onEdt(() -> {
			decos.forEach(((DefaultListModel<String>) FilterListPanelTest.find(batch, JList.class).getModel())::addElement);
			// With the box ticked, each deco writes into its own folder named "out - <deco name>".
			FilterListPanelTest.find(batch, JCheckBox.class).setSelected(true);
			return null;
		});
		onEdt(batch::start); // the panel's Process button
		// The batch is done when the last folder holds both files, the output folder is back to
		// out, and processing has ended.
		waitFor(() -> count(out + " - Negative") == 2 && out.equals(model.getFileNamer().getOutputDir().getPath())
				&& window.getProcessPanel().startButton.isEnabled()); // the folder comes back after the last deco
		assertEquals(List.of("photo1.jpg", "photo2.png"), names(new File(out + " - Negative")));
		assertEquals(List.of("photo1.jpg", "photo2.png"), names(new File(out + " - White border")));

		SwingUtilities.invokeAndWait(() -> FilterListPanelTest.find(batch, JCheckBox.class).setSelected(false));
		model.getFileNamer().setRenameSuffix("-%DECO%");
		onEdt(batch::start);
		// Without folders, all four files go into out; the suffix set before the batch must be
		// back once the batch ends.
		waitFor(() -> count(out) == 4 && model.getFileNamer().getRenameSuffix().equals("-%DECO%")
				&& window.getProcessPanel().startButton.isEnabled()); // the suffix comes back after the last deco
		assertEquals(List.of("photo1 - Negative.jpg", "photo1 - White border.jpg", "photo2 - Negative.png",
				"photo2 - White border.png"), names(new File(out)));

		String stop = home.resolve("stop").toString();
		model.getFileNamer().setOutputDir(stop);
		window.processFile(stop);
		onEdt(batch::start);
		// Cancels once the first deco has written a file, so the second deco ("Negative") never
		// runs.
		waitFor(() -> new File(stop, "photo1 - White border.jpg").exists());
		onEdt(batch::cancel);
		waitFor(() -> window.getProcessPanel().startButton.isEnabled());
		Thread.sleep(500);
		assertTrue(names(new File(stop)).stream().noneMatch(name -> name.contains("Negative")), "stopped before the 2nd deco");
		// Cancelling also puts back the suffix that was set before the batch.
		assertEquals("-%DECO%", model.getFileNamer().getRenameSuffix());
		assertFalse(offEdt[0], "the list's selection changes on the event thread");
	}

	/**
	 * Writes a deco file with a single filter, named by its class under the decoration filter
	 * package, and returns its URI as text for the batch list.
	 */
	private String deco(String name, String filterClass) throws Exception {
		File file = home.resolve(name + ".deco").toFile();
		Files.writeString(file.toPath(), "<decoration><filter class=\"com.quabelix.decoration.filter." + filterClass + "\"/></decoration>");
		return file.toURI().toString();
	}

	private static List<String> items(JComboBox<?> combo) {
		String[] items = new String[combo.getItemCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(combo.getItemAt(i));
		}
		return List.of(items);
	}

	/**
	 * Returns 0 for a folder that does not exist yet, because File.list returns null then.
	 */
	private static int count(String dir) {
		String[] names = new File(dir).list();
		return names == null ? 0 : names.length;
	}

	/**
	 * Sorted, so the results can be compared with a fixed list.
	 */
	static List<String> names(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return List.of(names);
	}

	/**
	 * Writes a w x h image that is black except for a red pixel at (1,1); the inversion test reads
	 * that pixel back.
	 */
	private File image(String name, String format, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xff0000);
		File file = home.resolve(name).toFile();
		ImageIO.write(image, format, file);
		return file;
	}

	/**
	 * Returns 0 while the view has no image yet, so waitFor can poll it before the first preview.
	 */
	private static int width(ZoomableImageView view) {
		return view.getImage() == null ? 0 : view.getImage().getWidth(null);
	}

	/**
	 * Runs job on the event thread and waits for it, then hands back its result; any Exception it
	 * throws is thrown again on the calling thread. Errors such as failed assertions are not
	 * caught here and reach the caller wrapped by invokeAndWait. It must not be called from the
	 * event thread itself.
	 */
	public static <T> T onEdt(Callable<T> job) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = job.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls at most 200 times with 50 ms pauses, about 10 seconds, then checks once more so
		// that a timeout fails with "in time".
		for (int i = 0; i < 200 && !onEdt(condition); i++) {
			Thread.sleep(50);
		}
		assertTrue(onEdt(condition), "in time");
	}
}
