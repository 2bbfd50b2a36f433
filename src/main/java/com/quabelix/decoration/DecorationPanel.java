/*
 * Builds the main window content: a vertical split whose top is either a text area of lines
 * (poster font mode) or a thumbnails panel, whose bottom splits the filter list from the preview,
 * with the process panel below. Menu and toolbar entries are action names registered through
 * createReflectionAction; names such as loadFilters or expandPreview match public methods of this
 * panel, and the Images menu names are bound to the thumbnails panel. Loading a deco always goes
 * through DecorationXml.loadEffectsAndRecord followed by a preview refresh. isPosterFont is fixed
 * at construction and decides which top component, menu items and toolbar items exist.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.component.FileChooserListener;
import com.quabelix.decoration.component.VirtualKeyboard;
import com.quabelix.decoration.filter.TextOp;
import com.quabelix.decoration.finder.ButtonGenerator;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.NoObfuscation;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/** Main decoration panel containing the images or text panel, filter list panel, preview panel and process panel */
@NoObfuscation
public final class DecorationPanel extends JPanel {

	private JSplitPane filesFiltersPane;
	private JSplitPane filtersPreviewPane;
	private ThumbnailsListPanel thumbnailsPanel;
	private JTextArea jtaTextLines;
	private FilterListPanel filterListPanel;
	private PreviewPanel previewPanel;
	private ProcessPanel processPanel;
	private DecorationModel model;
	private boolean isPosterFont;

	public DecorationPanel(DecorationModel model) {
		this.model = model;
		isPosterFont = model.getMode() == DecorationModel.AppMode.POSTER_FONT;
		createMainPanel();
		// Deferred with invokeLater so the limit check runs after construction has returned.
		SwingUtilities.invokeLater(() -> LicenseManager.getLicenseManager(model).isLimitReached(true));
	}

	private void createMainPanel() {
		if (isPosterFont) {
			jtaTextLines = createTextArea();
		} else {
			thumbnailsPanel = new ThumbnailsListPanel(model);
			thumbnailsPanel.setBackgroundText(model.getRscString(this, "Thumbnails.viewport"));
		}
		// Registered here so saveFilters exists as an action before the menus and toolbar are
		// built.
		model.getActionContext().getAction("saveFilters", this::saveFilters);

		filterListPanel = new FilterListPanel(model);
		previewPanel = new PreviewPanel(model, model.getImageFilters());
		processPanel = new ProcessPanel(model);

		filesFiltersPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		filesFiltersPane.setOneTouchExpandable(true);
		// The files area starts 150 pixels tall.
		filesFiltersPane.setDividerLocation(150);

		filtersPreviewPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		filtersPreviewPane.setOneTouchExpandable(true);
		if (isPosterFont) {
			filesFiltersPane.setTopComponent(new JScrollPane(jtaTextLines));
		} else {
			filesFiltersPane.setTopComponent(thumbnailsPanel);
		}
		filesFiltersPane.setBottomComponent(filtersPreviewPane);
		filtersPreviewPane.setTopComponent(filterListPanel);
		filtersPreviewPane.setBottomComponent(previewPanel);

		this.setLayout(new BorderLayout());
		this.add(filesFiltersPane, BorderLayout.CENTER);
		this.add(processPanel, BorderLayout.SOUTH);
	}

	/**
	 * Create the text area for Poster Font
	 */
	private JTextArea createTextArea() {
		// Starts at 5 rows by 20 columns.
		JTextArea jtaTextLines = new JTextArea(5, 20);
		TextComponentUtils.addUndoRedoCapability(jtaTextLines);
		TextComponentUtils.link(jtaTextLines, this::addTextLines);
		PosterFont.setupPreview(jtaTextLines, model);
		model.getChangeListener().addPropertyChangeListener("OverwriteFontChanged", pce -> {
			Font overwriteFont = TextOp.getOverwriteFont();
			// Clearing the overwrite font restores the default text area font; otherwise the new
			// font is derived at the current size, so the text keeps its size.
			jtaTextLines.setFont(overwriteFont == null ? new JTextArea().getFont() : overwriteFont.deriveFont(jtaTextLines.getFont().getSize2D()));
		});
		// Toggling Multiline re-splits the current text with the other separator.
		model.getChangeListener().addPropertyChangeListener("Multiline", pce -> addTextLines(jtaTextLines.getText()));
		VirtualKeyboard.installShortcut(model, jtaTextLines);
		return jtaTextLines;
	}

	protected final void addTextLines(String textLines) {
		// The image list is cleared and refilled, so it always mirrors the current text exactly.
		RefreshableListModel images = model.getImages();
		images.clear();
		// Without Multiline each line is one entry, so "A\nB" gives two; with Multiline only the
		// break marker line splits, so "A\nB" stays one entry spanning two lines.
		for (String line : StringUtils.toList(textLines, model.getBoolParam("Multiline") ? "\n<-- break -->\n" : "\n", false)) {
			images.addElement(ButtonGenerator.getTextUrl(line));
		}
	}

	protected final JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		ApplicationActions actionContext = model.getActionContext();

		// File menu
		String[] fileNames = isPosterFont ? new String[] { "loadFilters", "loadURLFilters", "selectFilters", "selectDeco", "saveFilters", "batchFilters", "selectFont" }
		: new String[] { "loadFilters", "loadURLFilters", "selectFilters", "selectDeco", "saveFilters", "batchFilters" };
		actionContext.createReflectionAction(this, fileNames);
		JMenu fileMenu = actionContext.createFileMenu(fileNames);
		menuBar.add(fileMenu);

		// Images menu
		if (!isPosterFont) {
			String[] imagesNames = new String[] { "addFromFiles", "addFromHttp", "addFromClipboard", "addFromNothing",
					"addFromDirectory", "buttonGenerator", "addFromFlickr", "", "saveImages", "copyImages",
					"", "cleanSelected", "keepSelected", "cleanAll" };
			// Image actions are bound to the thumbnails panel, which exists only outside poster
			// font mode, hence the guard.
			actionContext.createReflectionAction(thumbnailsPanel, imagesNames);
			JMenu imagesMenu = actionContext.createMenu("Images", imagesNames);
			menuBar.add(imagesMenu);
		}

		// Help menu
		// with the About box (the resource HelpMenu lists it)
		actionContext.getAction("About", this::about);
		JMenu helpMenu = actionContext.createHelpMenu(new String[0]);
		menuBar.add(helpMenu);
		return menuBar;
	}

	protected final JToolBar createToolBar() {
		String[] toolBarNames = isPosterFont
				? new String[] { "loadFilters", "saveFilters", "Exit", "", "expandFiles", "expandFilters", "expandPreview" }
				: new String[] { "loadFilters", "saveFilters", "Exit", "", "addFromFiles", "", "expandFiles", "expandFilters", "expandPreview" };
		// The names are bound to this panel first so the toolbar finds registered actions.
		model.getActionContext().createReflectionAction(this, toolBarNames);
		return model.getActionContext().createToolBar((Object[]) toolBarNames);
	}

	public final boolean loadFilters() {
		// Starts empty, so a cancelled chooser loads nothing and returns false.
		String[] paths = new String[0];
		FileChooserListener listener = new FileChooserListener(model);
		JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false, DecoFileTypes.DECO, "Decoration",
				model.getDecoDirectory(), listener);
		if (chooser != null) {
			File file = chooser.getSelectedFile();
			paths = new String[] { file.toURI().toString() };
		}
		if (paths.length == 1) {
			DecorationXml.loadEffectsAndRecord(paths[0], model);
			previewPanel.refresh();
		}
		return paths.length > 0;
	}

	public final boolean loadURLFilters() {
		String message = model.getRscString("loadurl.message");
		String title = model.getRscString("loadurl.title");
		String url = JOptionPane.showInputDialog(model.getApp().getMainFrame(), message, title,
				JOptionPane.PLAIN_MESSAGE);
		// Blank input loads nothing, yet the method still returns true unless the dialog was
		// cancelled, since only cancel yields null.
		if (StringUtils.isNotBlank(url)) {
			DecorationXml.loadEffectsAndRecord(url, model);
			previewPanel.refresh();
		}
		return url != null;
	}

	/** Open deco files */
	private String[] openDecoFile(boolean single) {
		// Empty on cancel, else a one-element array with the chosen file's URI string.
		String[] filesPath = new String[0];
		FileChooserListener listener = new FileChooserListener(model);
		JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false, DecoFileTypes.DECO, "Decoration",
				model.getDecoDirectory(), listener);
		if (chooser != null) {
			File file = chooser.getSelectedFile();
			filesPath = new String[] { file.toURI().toString() };
		}
		return filesPath;
	}

	public final boolean saveFilters() {
		File file = JFileChooserUtils.showSaveDialog(model, DecoFileTypes.DECO, "Decoration",
				model.getDecoDirectory());
		if (file != null) {
			DecorationXml.saveFilterFile(file, model);
			return true;
		}
		// Only reached when no file was chosen, so it returns false.
		return file != null;
	}

	public final boolean batchFilters() {
		// The dialog panel gets this panel as well as the model.
		BatchDecorationPanel panel = new BatchDecorationPanel(this, model);
		return WindowUtils.showDialog(model, panel);
	}

	public final boolean selectFilters() {
		DecoChooserPanel panel = new DecoChooserPanel(model, null);
		boolean isOk = WindowUtils.showDialog(model, panel);
		if (isOk) {
			String selectedDeco = panel.getSelectedDeco();
			// The chosen deco is loaded and recorded, then the preview is redrawn with the new
			// filters.
			DecorationXml.loadEffectsAndRecord(selectedDeco, model);
			previewPanel.refresh();
		}
		return isOk;
	}

	public final boolean selectDeco() {
		// Same flow as selectFilters, but the chooser is built with the extra arguments 0 and
		// true.
		DecoChooserPanel panel = new DecoChooserPanel(model, null, 0, true);
		boolean isOk = WindowUtils.showDialog(model, panel);
		if (isOk) {
			String selectedDeco = panel.getSelectedDeco();
			DecorationXml.loadEffectsAndRecord(selectedDeco, model);
			previewPanel.refresh();
		}
		return isOk;
	}

	public final boolean selectFont() {
		// Captured before the dialog so a cancel can put it back.
		Font oldFont = TextOp.getOverwriteFont();
		FontChooserPanel panel = new FontChooserPanel(model);
		boolean isOk = WindowUtils.showDialog(model, panel);
		if (isOk) {
			String selectedFont = panel.getSelectedFont();
			model.setParam("OverwriteFontName", selectedFont);
			model.setParam("OverwriteFont", "true");
			((PosterFont) model.getApp()).getFontController().updateFont();
		} else {
			// On cancel the font captured before the dialog is restored.
			TextOp.setOverwriteFont(oldFont);
		}
		return isOk;
	}

	public final boolean about() {
		return WindowUtils.showDialog(model, new AboutPanel(model));
	}

	public final boolean expandFiles() {
		// Divider at 1.0 gives the whole height to the top part, and resize weight 1.0 sends later
		// extra space there too.
		filesFiltersPane.setDividerLocation(1.0d);
		filesFiltersPane.setResizeWeight(1.0d);
		return true;
	}

	public final boolean expandFilters() {
		filtersPreviewPane.setDividerLocation(1.0d);
		filtersPreviewPane.setResizeWeight(1.0d);
		// Collapses the files area and, with the inner pane at 1.0, leaves the filter list with
		// all the space.
		filesFiltersPane.setDividerLocation(0.0d);
		filesFiltersPane.setResizeWeight(0.0d);
		return true;
	}

	public final boolean expandPreview() {
		// Both dividers at 0.0 collapse the files and filter areas so only the preview is visible.
		filesFiltersPane.setDividerLocation(0.0d);
		filesFiltersPane.setResizeWeight(0.0d);
		filtersPreviewPane.setDividerLocation(0.0d);
		filtersPreviewPane.setResizeWeight(0.0d);
		return true;
	}

	public final boolean processDecoration() {
		// Returns whatever the process panel reports for starting the run.
		return processPanel.startProcess();
	}

	// Process one file
	final void processFile(String fileURL) {
		processPanel.processFile(fileURL);
	}

	final ProcessPanel getProcessPanel() {
		return processPanel;
	}
}
