package com.quabelix.decoration;

import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.component.ZoomableImageView;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.finder.FileImageFinder;
import com.quabelix.decoration.tasks.FontPreviewTask;
import com.quabelix.decoration.tasks.ImageSaveTask;
import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.ext.IconFontSwing;

import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

/**
 * Image preview component.
 * Panel showing a preview of the filtered image
 */
@SuppressWarnings("serial")
public final class PreviewPanel extends JPanel implements ActionListener, ListDataListener, ListSelectionListener
{

    /**
     * Same object as model; the nested listeners read the package-private model field, while the
     * rest of the class uses this one.
     */
    private DecorationModel context;
    // the names the nested listeners use
    DecorationModel model;
    JCheckBox autoPreviewBox;
    JCheckBox useSelectedBox;
    private JComboBox zoomBox;
    private JButton previewButton;
    private boolean pastelMode;
    private LicenseManager licenseManager;
    private ZoomableImageView imageView;
    private RefreshableListModel<ImageFilter> filterModel;
    private List<Action> menuActions = new ArrayList<>();

    private FontPreviewTask renderTask;

    /**
     * Create the preview panel.
     * 
     * @param context the data model
     * @param filterModel the list of effects
     */
    public PreviewPanel(DecorationModel context, RefreshableListModel<ImageFilter> filterModel) {
	this.context = context;
	this.model = context;
	this.filterModel = filterModel;
	// Fixed at construction, so the menu actions and the control panel follow the mode that was
	// current here.
	pastelMode = context.getMode() == DecorationModel.AppMode.PASTEL;
	licenseManager = LicenseManager.getLicenseManager(context);
	setLayout(new BorderLayout(5, 5));
	// Empty image
	imageView = new ZoomableImageView();
	imageView.setPreferredSize(new Dimension(300, 150));
	imageView.setFocusable(true);
	// Enable drag
	imageView.setDragEnabled(true);
	imageView.setExportFormat("png");
	imageView.setExportName(context.getName() + "-image");
	imageView.setToolTipText(context.getRscString("PreviewPanel.RightClickMenu.text"));
	add(imageView, BorderLayout.CENTER);
	// Listen for image change
	context.getChangeListener().addPropertyChangeListener("OriginalURL", e -> {
	    refresh();
	    // In pastel, apply default zoom parameter when refresh
	    if (context.getMode() == DecorationModel.AppMode.PASTEL && !context.getParam("DefaultZoom").isEmpty()) {
		applyZoom(context.getParam("DefaultZoom"));
	    }
	});
	// Zoom to fit follows the preview's size while it is on
	imageView.addComponentListener(new ComponentAdapter() {
	    @Override
	    public void componentResized(ComponentEvent e) {
		// Only while fit is on and an image exists; a fixed zoom keeps its scale when the view is
		// resized.
		if (imageView.isZoomFit() && imageView.getImage() != null) {
		    zoomFit(); // the whole image, centred again
		}
	    }
	});
	// Listen for overwrite font change
	context.getChangeListener().addPropertyChangeListener("OverwriteFontChanged",
		e -> refresh());
	// Listen for effects change
	filterModel.addListDataListener(this);
	// Listen for double-click on image
	EventUtils.onDoubleClick(imageView, e -> handleDoubleClick(e));
	// Show a popup menu with several actions for the image
	EventUtils.onPopupTrigger(imageView, e -> showPopupMenu(e));
	// Shortcuts to open an image (see also menu items)
	QuickAction openAction = new QuickAction(context, "PreviewOpenImage", () -> openImageFile());
	// Registered twice: on the image view for the whole window, and on the panel for when one of
	// its children has the focus.
	imageView.registerKeyboardAction(openAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
		JComponent.WHEN_IN_FOCUSED_WINDOW);
	// Also when a child component of the panel has the focus
	registerKeyboardAction(openAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
		JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	// Menu actions
	if (pastelMode) {
	    // The position of each action is relied on by showPopupMenu, which picks the bold default
	    // item by index. Adding, removing or reordering entries here means updating those indices.
	    menuActions.add(new QuickAction(context, "PreviewOpenImage", () -> openImageFile()));
	}
	menuActions.add(new QuickAction(context, "PreviewSaveImage", () -> saveImage()));
	menuActions.add(new QuickAction(context, "PreviewCopyImage", () -> copyImage()));
	menuActions.add(new QuickAction(context, "PreviewShowImageInWindow", () -> showImageInWindow()));
	// A null entry becomes a menu separator in showPopupMenu.
	menuActions.add(null);
	menuActions.add(new QuickAction(context, "PreviewZoomFit", () -> zoomFit()));
	menuActions.add(new QuickAction(context, "PreviewZoom100", () -> zoom100()));
	if (pastelMode || context.getMode() == DecorationModel.AppMode.DECORATION) {
	    menuActions.add(new QuickAction(context, "Split", () -> toggleSplit()));
	}
	// Auto preview, zoom and preview controls under the main preview
	if (!pastelMode && filterModel == context.getImageFilters()) {
	    initUI();
	}
	// Renders once at creation, so the view never starts empty while an image is available.
	refresh();
    }

	/**
     * Setup the UI
     */
    public void initUI() {
    	// Builds the auto-preview box, the zoom box and the preview button. The component names
    	// set here are the keys injectComponents uses to fill texts from the resource map.
    	JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
    	autoPreviewBox = new JCheckBox();
    	autoPreviewBox.setName("jcbAutoPreview");
    	autoPreviewBox.setSelected(model.isAutoPreview());
    	autoPreviewBox.addActionListener(new AutoPreviewListener(this));
    	controlPanel.add(autoPreviewBox);
    	ResourceMap resourceMap = model.getAppContext().getResourceMap(PreviewPanel.class);
    	zoomBox = new JComboBox();
    	zoomBox.setName("jcbZoom");
    	// Index 0 holds a localised label, so actionPerformed maps it to "Fit" by index rather
    	// than by text.
    	zoomBox.addItem(resourceMap.getString("Fit"));
    	zoomBox.addItem("50 %");
    	zoomBox.addItem("100 %");
    	zoomBox.addItem("200 %");
    	// Selected before the listener is added, so the initial 100 % choice fires no zoom change.
    	zoomBox.setSelectedIndex(2);
    	zoomBox.addActionListener(this);
    	controlPanel.add(zoomBox);
    	previewButton = new JButton();
   		controlPanel.add(previewButton);
    	add(controlPanel, BorderLayout.SOUTH);
		// "preview" is the action built from the @Action preview() method below.
		ActionMap actionMap = model.getAppContext().getActionMap(this);
		previewButton.setAction(actionMap.get("preview"));
		resourceMap.injectComponents(this);
    }

	public void intervalAdded(ListDataEvent e) {
		preview(false);
	}

	public void intervalRemoved(ListDataEvent e) {
		preview(false);
	}

	public void contentsChanged(ListDataEvent e) {
		// Content edits refresh when auto preview is on; while an editor is open they refresh
		// regardless.
		preview(model.isEditorOpen()); // Only forced while an editor is open
	}

    /**
     * Show the image in UI zooming to fit if needed.
     * 
     * @param originalImage the image to show
     */
    void showImage(BufferedImage originalImage) {
	// Scale and position are read before the new image replaces the old one, so a fixed zoom and
	// the scroll position survive each re-render.
	double zoom = imageView.getScale();
	Point2D loc = imageView.getImageLocation();
	imageView.setImage(originalImage);
	if (imageView.isZoomFit()) {
	    applyZoom("Fit");
	} else {
	    imageView.setScale(zoom);
	}
	imageView.setImageLocation(loc);
    }

    /**
     * Apply zoom on scale component.
     * 
     * @param zoom percentage zoom in string format
     */
    private void applyZoom(String zoom) {
	// The fit flag is set for every value, so choosing any fixed percentage turns fit off. An
	// unknown string turns fit off and leaves the scale as it is.
	imageView.setZoomFit(zoom.equals("Fit"));
	if (zoom.equals("50 %")) {
	    imageView.setScale(0.5);
	} else if (zoom.equals("100 %")) {
	    imageView.setScale(1.0);
	} else if (zoom.equals("200 %")) {
	    imageView.setScale(2.0);
	} else if (zoom.equals("Fit") && imageView.getImage() != null) { // with no image, fit waits for the next one
	    // The smaller of the two ratios keeps the whole image visible. Example: a 300 x 150 view
	    // and a 600 x 200 image give 0.5 and 0.75, so the scale is 0.5. A view not yet laid out
	    // has zero size and gives scale 0.
	    int w = imageView.getWidth();
	    int h = imageView.getHeight();
	    float zoomw = (float) w / imageView.getImage().getWidth(null);
	    float zoomh = (float) h / imageView.getImage().getHeight(null);
	    if (zoomw < zoomh) {
		imageView.setScale(zoomw);
	    } else {
		imageView.setScale(zoomh);
	    }
	}
    }

	public void zoom(String value) {
	    applyZoom(value);
	}

	@org.jdesktop.application.Action
	public void preview() {
		preview(true);
	}

	/**
	 * Shows the preview if forced or if auto preview is on. The image is filtered in a
	 * background task when the list isn't empty.
	 */
	public void preview(boolean forced) {
		// A forced call always refreshes; otherwise it refreshes only when auto preview is on.
		if ((forced || model.isAutoPreview())) {
			refresh();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Refreshes only while the selection is still adjusting.
		if (e.getValueIsAdjusting()) {
			preview(false);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Index 0 is the localised "Fit" label, so its text cannot be passed to zoom as it is.
		String zoomValue = (String) zoomBox.getSelectedItem();
		if (zoomBox.getSelectedIndex() == 0) // Fit
			zoomValue = "Fit";
		zoom(zoomValue);
	}

    /**
     * Refresh the preview rendering by running preview task.
     * 
     * @return true if a render task was started
     */
    public final boolean refresh() {
	// The URL is read before the reload attempt below resets it.
	URL url = context.getOriginalUrl();
	BufferedImage originalImage = context.getOriginalImage().getImage();
	// If image has not been loaded
	if (originalImage == null) {
	    // Retry to load it
	    context.setOriginalUrl(null);
	    originalImage = context.getOriginalImage().getImage();
	}
	// If no effects defined, no render preview
	if (filterModel.isEmpty()) {
	    // Show original image
	    showImage(originalImage);
	    // With no effects the original image is shown directly and no task is started.
	    return false;
	}
	// Cancel previous task if running
	if (renderTask != null) {
	    // Passing false lets a running render finish without interruption; only the newest task is
	    // kept in renderTask.
	    renderTask.cancel(false);
	}
	// Grab the list of effects from the list
	RefreshableListModel<ImageFilter> shownFilters = PosterFont.prependNameFilter(context, filterModel);
	// Run the render task and show the result in UI (when done)
	renderTask = new FontPreviewTask(context, shownFilters, originalImage, url, true);
	AsyncUIUtils.whenDone(renderTask, image -> {
	    showImage(image);
	});
	renderTask.execute();
	return true;
    }

    /**
     * Open an image from the UI.
     * 
     * @return true if the image could be opened
     */
    public final boolean openImageFile() {
	FileImageFinder imageFinder = new FileImageFinder(false, false);
	List<File> addedFiles = imageFinder.addImages(context);
	if (!addedFiles.isEmpty()) {
	    try {
		// Only the first chosen file becomes the shown image.
		context.setOriginalUrl(addedFiles.get(0).toURI().toURL());
	    } catch (MalformedURLException e) {
		// Ignored
	    }
	}
	// True whenever files were added, even if the URL of the first one could not be built.
	if (!addedFiles.isEmpty()) {
	    return true;
	}
	return false;
    }

    /**
     * Save to file the preview image.
     * 
     * @return true if a file was selected
     */
    public final boolean saveImage() {
	File lastDirectory = context.getImagesDirectory();
	File exportFile = lastDirectory;
	// A text:/ source gets a proposed file name; any other source proposes only the last images
	// directory.
	String urlName = context.getOriginalUrl().toString();
	if (urlName.startsWith("text:/")) {
	    // Propose a nice file name
	    String fileName = URLUtils.getDisplayName(urlName);
	    // Multi-line text longer than 50 characters keeps its first line; shorter text joins its
	    // lines with dashes. Example: "Hello\nWorld" becomes "Hello-World". The result is then cut
	    // to 80 characters before being made a file name.
	    if (fileName.contains("\n")) {
		if (fileName.length() > 50) {
		    fileName = fileName.substring(0, fileName.indexOf("\n"));
		} else {
		    fileName = fileName.replace("\n", "-");
		}
	    }
	    if (fileName.length() > 80) {
		fileName = fileName.substring(0, 80);
	    }
	    fileName = IOUtils.toFileName(fileName);
	    exportFile = new File(lastDirectory, fileName + ".png");
	}
	File selectedFile = JFileChooserUtils.showSaveDialog(context, DecoFileTypes.IMAGE_TYPES, "Images",
		exportFile);
	if (selectedFile != null) {
	    // Remember last save directory
	    context.setImagesDirectory(selectedFile.getParentFile());
	    // Gets both the original and the rendered image.
	    ImageSaveTask task = new ImageSaveTask(context, context.getOriginalImage(), (BufferedImage) imageView.getImage(),
		    selectedFile);
	    DecoFileTypes.runTask(task, null);
	    context.showLicenseNotice();
	}
	return selectedFile != null;
    }

    /**
     * Copy the image to preview to the clipboard.
     * 
     * @return true
     */
    public final boolean copyImage() {
	BufferedImage image = (BufferedImage) imageView.getImage();
	// The clipboard receives the watermarked image, and each copy counts as one processed image
	// for the license.
	image = licenseManager.applyWatermark(image);
	TransferableUtils.copyToClipboard(image);
	licenseManager.increaseProcessed();
	context.showLicenseNotice();
	return true;
    }

    /**
     * Show the image in a window.
     * 
     * @return the result of the dialog
     */
    public final boolean showImageInWindow() {
	JLabel panel = new JLabel();
	panel.setOpaque(false);
	panel.setBackground(ColorUtils.TRANSPARENT);
	panel.setIcon(new ImageIcon(imageView.getImage()));
	panel.setName("ImagePreview");
	panel.putClientProperty("Window.Undecorated", Boolean.TRUE);
	panel.putClientProperty("Window.Pack", Boolean.TRUE);
	panel.putClientProperty("Window.Modal", Boolean.FALSE);
	panel.putClientProperty("Window.OKCancelButtons", Boolean.FALSE);
	panel.putClientProperty("Window.Transparent", Boolean.TRUE);
	return WindowUtils.showDialog(context, panel);
    }

    /**
     * Set zoom to fit size.
     * 
     * @return true
     */
    public final boolean zoomFit() {
	applyZoom("Fit");
	// A null location recentres the image after fitting.
	imageView.setImageLocation(null);
	return true;
    }

    /**
     * Set zoom to 100%.
     * 
     * @return true
     */
    public final boolean zoom100() {
	applyZoom("100 %");
	return true;
    }

    /**
     * Toggle the split preview mode.
     * 
     * @return true
     */
    public final boolean toggleSplit() {
	// Toggles on the original image against the rendered one, and off by clearing it.
	if (imageView.getSplitImage() == null) {
	    imageView.setSplitImage(context.getOriginalImage().getImage());
	} else {
	    imageView.setSplitImage(null);
	}
	return true;
    }

    /**
     * Handle double-click event on preview image.
     * 
     * @param me the mouse event
     */
    public final void handleDoubleClick(MouseEvent me) {
	// In pastel mode the DefaultAction parameter chooses between fitting and opening an image; in
	// other modes a double click always fits.
	if (pastelMode && me.getClickCount() > 1) {
	    if (context.getParam("DefaultAction").equals("ZoomFit")) {
		zoomFit();
	    } else {
		openImageFile();
	    }
	} else if (me.getClickCount() > 1) {
	    zoomFit();
	}
    }

    /**
     * Show context-menu with options and image size.
     * @param me the mouse event
     */
    public final void showPopupMenu(MouseEvent me) {
	// Clears the right-click hint tooltip once the menu has been used.
	imageView.setToolTipText(null);
	JPopupMenu menu = new JPopupMenu();
	for (Action a : menuActions) {
	    if (a == null) {
		menu.addSeparator();
	    } else {
		menu.add(a);
	    }
	}
	// The size label is added after all actions. A JLabel is not a MenuElement, so getSubElements
	// does not count it; separators are not counted either.
	if (imageView.getImage() != null) {
	    int width = imageView.getImage().getWidth(null);
	    int height = imageView.getImage().getHeight(null);
	    JLabel sizeItem = new JLabel(width + " x " + height + " ");
	    FontUtils.makeItalic(sizeItem);
	    sizeItem.setIcon(IconFontSwing.buildIcon(FontAwesomeSolid5.RULER_COMBINED));
	    // Use the menu insets as border
	    sizeItem.setBorder(new EmptyBorder(new JMenu().getInsets()));
	    menu.add(sizeItem);
	}
	// Select the appropriate action as default in bold (separators are not sub elements)
	Component defaultItem;
	if (pastelMode) {
	    if (context.getParam("DefaultAction").equals("ZoomFit")) {
		// Index 4 is "PreviewZoomFit" and index 0 is "PreviewOpenImage", given the pastel order of
		// menuActions built in the constructor.
		defaultItem = menu.getSubElements()[4].getComponent();
	    } else {
		defaultItem = menu.getSubElements()[0].getComponent();
	    }
	} else {
	    // Zoom fit is default
	    defaultItem = menu.getSubElements()[3].getComponent();
	}
	FontUtils.makeBold(defaultItem);
	menu.show(imageView, me.getX(), me.getY());
    }

	static final class AutoPreviewListener implements ActionListener {
	
		private PreviewPanel panel;
	
		AutoPreviewListener(PreviewPanel panel) {
			this.panel = panel;
		}
	
		public void actionPerformed(ActionEvent e) {
			// The model is updated before preview(false), so switching auto preview on refreshes
			// at once.
			panel.model.setAutoPreview(panel.autoPreviewBox.isSelected());
			panel.preview(false);
		}
	}

	static final class UseSelectedListener implements ActionListener {
	
		private PreviewPanel panel;
	
		UseSelectedListener(PreviewPanel panel) {
			this.panel = panel;
		}
	
		public void actionPerformed(ActionEvent e) {
			// The flag is stored before the refresh check so that the refresh reads it.
			panel.model.setPreviewSelected(panel.useSelectedBox.isSelected());
			panel.preview(false);
		}
	}

	static final class PreviewTaskListener extends TaskListener.Adapter<BufferedImage, BufferedImage> {
	
		private PreviewPanel panel;
	
		PreviewTaskListener(PreviewPanel panel) {
			this.panel = panel;
		}

		public void process(TaskEvent<List<BufferedImage>> event) {
			// Only the last image of a published chunk is shown; earlier ones are skipped.
			BufferedImage latestImage = event.getValue().get(event.getValue().size() - 1);
			panel.showImage(latestImage);
		}

		public void succeeded(TaskEvent<BufferedImage> event) {
			BufferedImage img = event.getValue();
			panel.showImage(img);
		}
	}
}
