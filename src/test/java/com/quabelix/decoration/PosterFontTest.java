/*
 * Checks that PosterFont turns text typed into its text area into "text:" image URLs in the
 * decoration model, and that a batch task renders those URLs to PNG files that carry the text and
 * font. It also checks that the caret or selection picks the preview URL, that a name filter is
 * put in front of the shown filters only when needed, and that the font bar and font chooser drive
 * the overwrite font. Every test calls init first, which builds a fresh program whose home folder
 * is this test's temporary directory. The tests that need the real text area use start, which also
 * builds the user interface.
 */
package com.quabelix.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.component.ComponentPaths;
import com.quabelix.decoration.filter.DecoFileFilter;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.PlainBorderFilter;
import com.quabelix.decoration.filter.TextFilter;
import com.quabelix.decoration.filter.TextOp;
import com.quabelix.decoration.finder.ButtonGenerator;
import com.quabelix.decoration.tasks.BatchProcessTask;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PosterFont: texts typed into images, the caret's preview, the name filter, the font bar and chooser. */
class PosterFontTest {

	/**
	 * A new directory for each test, used as the home folder and, in the batch test, as the output
	 * folder.
	 */
	@TempDir
	Path home;

	private PosterFont app;

	/** The program without its window. */
	private void init() {
		// Set before the program is built, so anything it reads or writes under the home folder
		// lands in this test's own directory.
		System.setProperty("user.home", home.toString());
		app = new PosterFont();
		app.init(new String[0]);
	}

	/** The program's text area (its undo keys need a display). */
	private JTextArea start() {
		init();
		// The text area sits inside a scroll pane, which is the top half of the split pane that is
		// the panel's first child; the casts fail if that layout changes.
		DecorationPanel panel = (DecorationPanel) app.getUserInterface();
		app.getToolBar();
		JSplitPane files = (JSplitPane) panel.getComponent(0);
		return (JTextArea) ((JScrollPane) files.getTopComponent()).getViewport().getView();
	}

	private DecorationModel model() {
		return app.getDecorationModel();
	}

	private List<String> images() {
		// URLs are compared as strings, so the expected values show the encoded text, for example
		// a newline as %0A.
		return model().getImages().toList().stream().map(URL::toString).toList();
	}

	@Test
	@Tag("window")
	void linesOrBlocksBecomeTextImagesProcessedIntoPngsWithTextAndFont() throws Exception {
		JTextArea text = start();
		// On a fresh home folder the model already holds filters, so the rendered PNGs are
		// decorated and not bare text.
		assertTrue(model().getImageFilters().size() > 0, "first-run demo deco");
		text.setText("First\nSecond");
		// With Multiline off, each line of the area becomes its own URL.
		assertEquals(List.of("text:/First", "text:/Second"), images());
		text.getActionMap().get("undo").actionPerformed(null);
		text.getActionMap().get("undo").actionPerformed(null);
		// The undo actions of the area reach the model, so the list of images follows the undone
		// text.
		assertEquals(List.of(), images(), "undone");
		model().setParam("Multiline", "true");
		text.setText("A\nB\n<-- break -->\nC");
		// With Multiline on, a "<-- break -->" line splits the text into blocks, and the lines
		// inside a block are joined, so "A" and "B" become "A%0AB".
		assertEquals(List.of("text:/A%0AB", "text:/C"), images());
		model().setParam("Multiline", "false");
		text.setText("First\nSecond");

		// Needs at least one installed font family; the first one is used so the font can be found
		// in the PNG's metadata.
		String family = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()[0];
		model().setParam("OverwriteFontName", family);
		model().setParam("OverwriteFont", "true");
		// Output goes into the home directory, so the PNGs are named after their text there, for
		// example Second.png.
		model().getFileNamer().setOutputDir(home.toString());
		BatchProcessTask batch = new BatchProcessTask(model());
		batch.execute();
		// get waits for the worker to end, but the file is still polled because it may show up a
		// little later.
		batch.get();
		PosterFontLightTest.waitFor(() -> home.resolve("Second.png").toFile().exists());
		File second = home.resolve("Second.png").toFile();
		assertTrue(ImageIO.read(second).getWidth() > 20);
		// The PNG stores its source URL under Software_Text and the font under Software_Font; the
		// font value starts with the family name.
		assertEquals("text:/Second", ComponentPaths.getValue(second, "Software_Text"));
		assertTrue(ComponentPaths.getValue(second, "Software_Font").startsWith(family));
		assertTrue(home.resolve("First.png").toFile().exists());
		// After processing, the model still lists both texts, because they are kept for the
		// settings.
		PosterFontLightTest.waitFor(() -> images().size() == 2); // every text kept for the settings
	}

	@Test
	void previewShowsTheCaretLineTheSelectionOrTheBlock() {
		init();
		JTextArea text = new JTextArea();
		PosterFont.setupPreview(text, model());
		// Before any text is typed, the preview shows the default text, with the space encoded as
		// "+".
		assertEquals("text:/Poster+Font", model().getOriginalUrl().toString(), "default preview text");
		text.setText("One\nTwo\nThree");
		// In "One\nTwo\nThree", offsets 4 to 6 hold "Two", so a caret at 5 previews the whole
		// caret line "Two".
		text.setCaretPosition(5);
		assertEquals("text:/Two", model().getOriginalUrl().toString());
		// A selection takes the place of the line: offsets 8 to 11 cover "Thr", the first three
		// letters of "Three".
		text.select(8, 11);
		assertEquals("text:/Thr", model().getOriginalUrl().toString());
		model().setParam("Multiline", "true");
		text.setText("A\n<-- break -->\nB\nC");
		// With Multiline on, a caret at the end lies in the block after the break, so the preview
		// is "B" and "C" joined with %0A.
		text.setCaretPosition(text.getText().length());
		assertEquals("text:/B%0AC", model().getOriginalUrl().toString());
		model().setParam("Multiline", "false");
	}

	@Test
	void nameFilterIsPutInFrontOnlyWhenNoFilterShowsTheName() {
		init();
		// With the filters cleared, nothing shows %NAME%, so a name filter is needed for a text
		// URL.
		model().getImageFilters().clear(); // no demo deco: the default name filter
		model().setOriginalUrl(ButtonGenerator.getTextUrl("Name"));
		RefreshableListModel<ImageFilter> border = new RefreshableListModel<>();
		border.addElement(new PlainBorderFilter());
		// The name filter comes back as a new list with the border filter after it: 2 elements,
		// with the original list still holding 1.
		RefreshableListModel<ImageFilter> shown = PosterFont.prependNameFilter(model(), border);
		assertEquals(2, shown.size());
		assertEquals("%NAME%", shown.get(0).getParams().get("Message"));
		assertEquals("Arial-Bold-BOLD-96", shown.get(0).getParams().get("Font"));
		assertEquals(1, border.size(), "the model's list is left as it is");

		RefreshableListModel<ImageFilter> deco = new RefreshableListModel<>();
		deco.addElement(new DecoFileFilter());
		// A deco file filter makes the name filter unneeded, and the very same list instance is
		// returned.
		assertSame(deco, PosterFont.prependNameFilter(model(), deco));
		TextFilter named = new TextFilter();
		named.setParam("Message", "Hello %NAME%!");
		model().getImageFilters().addElement(named);
		// findNameFilter finds the text filter in the model whose message holds %NAME% inside
		// other text.
		assertSame(named, PosterFont.findNameFilter(model()));
		model().setOriginalUrl(null); // the splash photo: no text
		// Once the original URL is null, the border list comes back as the same instance, with no
		// name filter added.
		assertSame(border, PosterFont.prependNameFilter(model(), border));
	}

	@Test
	void fontBarAndFontChooserSetTheTextFiltersFont() throws Exception {
		init();
		// The font tool bar is built before the overwrite parameters are set, so it is in place
		// when they change.
		new OverwriteFontController(model()).createToolBar();
		// The later indexes 1 and 2 need at least three installed font families.
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		model().setParam("OverwriteFont", "true");
		model().setParam("OverwriteFontName", families[1]);
		model().setParam("OverwriteFontBold", "true");
		// TextOp reads the overwrite font as a static value, so the family and bold flag set on
		// the model show there straight away.
		assertEquals(families[1], TextOp.getOverwriteFont().getFamily());
		assertTrue(TextOp.getOverwriteFont().isBold());
		model().setParam("OverwriteFont", "false");
		// Turning OverwriteFont off makes the overwrite font null, while the name and bold
		// parameters stay set.
		assertNull(TextOp.getOverwriteFont());

		FontChooserPanel chooser = new FontChooserPanel(model());
		@SuppressWarnings("unchecked")
		JList<Object> list = (JList<Object>) ((JScrollPane) chooser.getComponent(0)).getViewport().getView();
		// The chooser's list holds one entry for every installed family.
		assertEquals(families.length, list.getModel().getSize());
		JLabel label = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, families[0], 0, false, false);
		// Each family cell is drawn as an icon rendered through the decoration, not as plain text.
		assertNotNull(label.getIcon(), "the font rendered through the decoration");
		list.setSelectedIndex(2);
		// The selected font is reported as the family name at the selected index.
		assertEquals(families[2], chooser.getSelectedFont());

		// text: URLs read as an empty image in the running program
		assertEquals(1, ImageIO.read(ButtonGenerator.getTextUrl("Any").openStream()).getWidth());
	}
}
