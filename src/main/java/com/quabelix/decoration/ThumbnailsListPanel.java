/*
 * Shows image URLs as thumbnails in a scroll viewport, keeps an ImagePreloader thread running on
 * the list, and sets input, drag and drop, popup and key behaviour from the app mode. In input
 * mode the list is bound to the model's shared image list, so the finders that add to the model
 * fill it; otherwise the list keeps its own model and acts as a drag source. Selection drives the
 * model: in DECORATION mode it sets the original URL, and in PASTEL mode it loads the chosen
 * effect into the model's filters. Actions looked up by name in the model's action map call the
 * save, copy, favorites and clean methods, and their enabled state follows the imageAdded and
 * imageSelected flags.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.component.ComponentPaths;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.component.FileListTransferables;
import com.quabelix.decoration.component.FileTransferables;
import com.quabelix.decoration.finder.ButtonGenerator;
import com.quabelix.decoration.finder.FileImageFinder;
import com.quabelix.decoration.finder.FlickrFinder;
import com.quabelix.decoration.finder.HttpImageFinder;
import com.quabelix.decoration.finder.NothingImageFinder;
import com.quabelix.decoration.finder.TransferableImageFinder;
import com.quabelix.decoration.tasks.ExportTask;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.DesktopUtils;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.TextBackgroundViewport;
import com.quabelix.ui.components.ThumbnailList;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.NoObfuscation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;

/**
 * List panel that display images and preload them
 * The thumbnails panel to display all images in the list and actions on the
 * list
 */
@NoObfuscation
public final class ThumbnailsListPanel extends JPanel {
    /** To change the width of the thumbnail */
    public static final String THUMBNAIL_WIDTH = "ThumbnailWidth";
    /** To change the height of the thumbnail */
    public static final String THUMBNAIL_HEIGHT = "ThumbnailHeight";
    /** To say if the thumbnails should be sorted */
    public static final String THUMBNAIL_SORT = "ThumbnailSort";
    private TextBackgroundViewport jvpThumbnails;
    private ThumbnailList<URL> jlThumbnails;
    private String viewportText;

    private DecorationModel model;
    private ApplicationActions actionMap;
    /**
     * True once the list holds at least one image; kept in step with the list data and used to
     * enable cleanAll.
     */
    private boolean imageAdded;
    private boolean imageSelected;
    /**
     * True for a panel that collects source images; when false, cleanSelected also deletes the
     * files and the list is a drag source instead of a drop target.
     */
    private boolean input;
    private ImagePreloader loadThumbnails;
    /** The list of thumbnails (the listeners' name of jlThumbnails) */
    JList thumbnailList;
    /**
     * Holds the same DecorationModel instance as model; only addFromFlickr passes this one.
     */
    DecorationModel appContext;

    public ThumbnailsListPanel(DecorationModel appModel) {
        this(appModel, true);
    }

    public ThumbnailsListPanel(DecorationModel appModel, boolean input) {
        model = appModel;
        appContext = appModel;
        this.input = input;
        this.actionMap = model.getActionContext();
        setName("ThumbnailsListPanel");
        // initUI must run first because it creates jlThumbnails, which every later step uses.
        initUI();
        if (input) {
            // Only an input panel shares the model's image list; the preloader below is handed
            // whatever list model the ThumbnailList has by then, so it loads the model's images
            // here and the panel's own list otherwise.
            model.setListModel(jlThumbnails);
        }
        loadThumbnails = new ImagePreloader(model, getImages());
        loadThumbnails.start();
        initListeners();
        // Sets the flags, tooltip and first selection from the list's current size, since the list
        // may already hold images when the panel is built.
        setImageAdded(jlThumbnails.getModel().getSize() > 0);
        // Only input panels outside PASTEL and YUPRIGHT accept drops; every other panel, including
        // input panels in those two modes, lets the selection be dragged out as files.
        if (input && model.getMode() != DecorationModel.AppMode.PASTEL && model.getMode() != DecorationModel.AppMode.YUPRIGHT) {
            // Accept images dropped on the list
            DropTarget dt = new DropTarget(jlThumbnails, new DropTargetAdapter() {
                @Override
                public final void drop(DropTargetDropEvent dtde) {
                    Transferable t = dtde.getTransferable();
                    // The drop is accepted as a copy before the finder reads the Transferable, and
                    // dropComplete then reports whether any image was taken in.
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    TransferableImageFinder finder = new TransferableImageFinder(t);
                    finder.findImages(model);
                    dtde.dropComplete(finder.isTransfered());
                }
            });
        } else {
            jlThumbnails.setDragEnabled(true);
            // Allow dragging the selected images out of the list
            jlThumbnails.setTransferHandler(new TransferHandler() {
                @Override
                public final int getSourceActions(JComponent c) {
                    return COPY;
                }

                @Override
                protected final Transferable createTransferable(JComponent c) {
                    // The dragged data is built from the current selection; in PASTEL mode that
                    // means exporting the selected effects to cache files first.
                    return getSelectedImages();
                }
            });
        }
        initKeyStrokes();
    }

    /**
     * Create GUI components
     * Init the UI components of the thumbnail panel
     */
    public final void initUI() {
        setLayout(new BorderLayout());
        // The thumbnail length is read from the model once here, so changing it on the model later
        // does not resize this list.
        jlThumbnails = new ThumbnailList<>(model.getThumbnailLength(), this::urlImageRenderer);
        // Same object as jlThumbnails, typed as a raw JList for getThumbnailModel and
        // getSelectedTransferable.
        thumbnailList = jlThumbnails;
        jvpThumbnails = new TextBackgroundViewport();
        add(jvpThumbnails.createScrollPane(jlThumbnails), BorderLayout.CENTER);
    }

    /**
     * Init GUI listeners
     */
    public final void initListeners() {
        // Init action map
        actionMap.getAction("saveImages", this::saveImages);
        actionMap.getAction("copyImages", this::copyImages);
        actionMap.getAction("removeFromFavorites", this::removeFromFavorites);
        actionMap.getAction("addToFavorites", this::addToFavorites);
        actionMap.getAction("cleanAll", this::cleanAll);
        actionMap.getAction("cleanSelected", this::cleanSelected);
        actionMap.getAction("keepSelected", this::keepSelected);
        // Any selection change updates the selection flag and, depending on the mode, the model's
        // original image or filters.
        jlThumbnails.addListSelectionListener((ListSelectionEvent lse) -> listSelectionChanged());
        ListModel m = jlThumbnails.getModel();
        // Each insert or removal re-evaluates imageAdded, which enables cleanAll and may select
        // the first item.
        EventUtils.onListDataChange(m, () -> setImageAdded(m.getSize()>0));

        EventUtils.onPopupTrigger(jlThumbnails, this::mousePopup);
        EventUtils.onDoubleClick(jlThumbnails, this::mouseDoubleClicked);
        EventUtils.onSingleClick(jlThumbnails,
                me -> {
                    // locationToIndex returns the nearest cell even for a click in the empty area
                    // below the last one, so the click is also tested against the bounds covering
                    // all cells; on an empty list the index is -1 and the short-circuit means the
                    // bounds are never read.
                    int index = jlThumbnails.locationToIndex(me.getPoint());
                    Rectangle r = jlThumbnails.getCellBounds(0, m.getSize() - 1);
                    // A click on empty space in an input panel outside PASTEL opens the file
                    // finder.
                    if (input && (index == -1 || !r.contains(me.getPoint()))
                            && model.getMode() != DecorationModel.AppMode.PASTEL) {
                        addFromFiles();
                    }
                });
        // Only PASTEL panels reload the deco list when the original image changes.
        if (model.getMode() == DecorationModel.AppMode.PASTEL) {
            model.getChangeListener().addPropertyChangeListener("OriginalURL", pce -> pastelOriginalUrlListener());
        }
    }

    private void listSelectionChanged() {
        setImageSelected(!jlThumbnails.isSelectionEmpty());
        if (model.getMode() == DecorationModel.AppMode.DECORATION) {
            // An empty selection passes null here, and the model's getOriginalUrl then falls back
            // to the splash image.
            model.setOriginalUrl(jlThumbnails.getSelectedValue());
        } else if (model.getMode() == DecorationModel.AppMode.PASTEL
                && jlThumbnails.getSelectedValue() == null) {
            // Deselecting in PASTEL removes every filter from the model.
            model.getImageFilters().clear();
        // Update filters when an effect is selected on Pastel mode
        } else if (model.getMode() == DecorationModel.AppMode.PASTEL) {
            String url = jlThumbnails.getSelectedValue().toString();
            // The selected deco URL is loaded into the model's filter list and then recorded among
            // the recent categories.
            DecorationXml.loadEffects(url, model.getImageFilters());
            DecoCategories decoCategories = model.getCategories();
            decoCategories.addToRecent(url);
        }
    }

    /**
     * When image is double clicked, open the original image
     */
    private void mouseDoubleClicked(MouseEvent me) {
        int index = jlThumbnails.locationToIndex(me.getPoint());
        // locationToIndex gives -1 only for an empty list; otherwise a double click anywhere picks
        // the nearest image.
        if (index == -1) {
            // No image clicked on
            return;
        }
        jlThumbnails.ensureIndexIsVisible(index);
        URL image = getImages().getElementAt(index);
        if (image != null) {
            // In PASTEL the selected decos, not only the clicked one, are exported to cache files
            // and each file is opened on the desktop; in other modes the clicked URL itself is
            // opened.
            if (model.getMode() == DecorationModel.AppMode.PASTEL) {
                List<File> cacheFiles = getSelectedImageFiles();
                for (File file : cacheFiles) {
                    DesktopUtils.open(file);
                }
            } else {
                ComponentPaths.open(image);
            }
        }
    }

    /**
     * On popup triggered, display the popup menu
     */
    private void mousePopup(MouseEvent me) {
        // The menu appears in PASTEL, or on non-input panels outside YUPRIGHT. For example, an
        // input panel in DECORATION returns here, while a non-input panel in EFFECTS shows save
        // and copy.
        if ((input || model.getMode() == DecorationModel.AppMode.YUPRIGHT)
                && model.getMode() != DecorationModel.AppMode.PASTEL) {
            return;
        }
        JPopupMenu popup = new JPopupMenu();
        popup.add(actionMap.getAction("saveImages"));
        popup.add(actionMap.getAction("copyImages"));
        if (model.getMode() == DecorationModel.AppMode.PASTEL) {
            popup.addSeparator();
            // Identity comparison: when the shown decos list is the favorites list itself, the
            // favorites are on display and the remove entry is offered.
            if (model.getCategories().getDecos() == model.getCategories().getFavorites()) {
                popup.add(actionMap.getAction("removeFromFavorites"));
            } else {
                popup.add(actionMap.getAction("addToFavorites"));
            }
        }
        popup.show(jlThumbnails, me.getX(), me.getY());
    }

    private void pastelOriginalUrlListener() {
        // After the cache is cleared, each deco URL gets a fresh ImageInfo, and the list is
        // refilled from the current category's decos.
        model.clearImageInfoCache();
        model.getImages().clear();
        List<URL> decos = model.getCategories().getDecos();
        model.getImages().addAll(decos);
    }

    /**
     * Set the background text when no images is added
     * @param text
     */
    public final void setBackgroundText(String text) {
        viewportText = text;
        jvpThumbnails.setBackgroundText(new String[] { text });
        // The tooltip repeats the background text only when the list has items; an empty list
        // shows no tooltip.
        if (jlThumbnails.getModel().getSize() == 0) {
            jlThumbnails.setToolTipText(null);
        } else {
            jlThumbnails.setToolTipText(viewportText);
        }
        repaint(); // TODO: remove and make the panel update force the line above to be executed after add image operations
    }

    public final void setBackgroundGradient(Color c) {
        jvpThumbnails.setBackgroundGradientColor(c);
    }

    /**
     * @return the list of thumbnails (list of images)
     */
    public final JList getImagesList() {
        return jlThumbnails;
    }

    private RefreshableListModel<URL> getImages() {
        // This is the list's current model, which is the model's shared image list in input mode.
        return jlThumbnails.getListModel();
    }

    /**
     * @return the model of the thumbnail list
     */
    final RefreshableListModel getThumbnailModel()
    {
        return (RefreshableListModel) thumbnailList.getModel();
    }

    /**
     * @return true if at least one image has been added
     */
    public final boolean isImageAdded() {
        return imageAdded;
    }

    /**
     * Set the flag to know if at least one image has been added
     * @param imageAdded true if at least one image has been added
     */
    public final void setImageAdded(boolean imageAdded) {
        this.imageAdded = imageAdded;
        actionMap.getAction("cleanAll").setEnabled(imageAdded);
        // Called with the stored text so the tooltip rule is reapplied for the new list size.
        setBackgroundText(viewportText);
        // Outside PASTEL, a newly filled list with no selection gets its first image selected,
        // which in DECORATION mode also makes it the original image.
        if (imageAdded && jlThumbnails.getSelectionModel().isSelectionEmpty()
                && model.getMode() != DecorationModel.AppMode.PASTEL) {
            // Select once the list's own listener has taken in the insert
            SwingUtilities.invokeLater(() -> jlThumbnails.setSelectedIndex(0));
        }
    }

    /**
     * @return true if at least one image is selected
     */
    public final boolean isImageSelected() {
        return imageSelected;
    }

    /**
     * Set the flag to know if at least one image is selected
     * @param imageSelected true if at least one image is selected
     */
    public final void setImageSelected(boolean imageSelected) {
        this.imageSelected = imageSelected;
        ApplicationActions actions = model.getActionContext();
        // cleanSelected and keepSelected are enabled only while something is selected.
        actions.getAction("cleanSelected").setEnabled(imageSelected);
        actions.getAction("keepSelected").setEnabled(imageSelected);
    }

    /* Image finders */
    public final boolean addFromDirectory() {
        boolean wait = true;
        // Same finder as addFromFiles, but built with the wait flag set; like the other add
        // methods, it returns the finder's result.
        FileImageFinder fileFinder = new FileImageFinder(wait);
        return fileFinder.findImages(model);
    }

    public final boolean addFromFiles() {
        FileImageFinder fileFinder = new FileImageFinder();
        return fileFinder.findImages(model);
    }

    public final boolean addFromHttp() {
        HttpImageFinder httpFinder = new HttpImageFinder();
        return httpFinder.findImages(model);
    }

    public final boolean addFromFlickr() {
        return new FlickrFinder().importAlbum(appContext);
    }

    public final boolean addFromClipboard() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The clipboard contents are read with the list as requestor and passed to the same finder
        // used for drops.
        Transferable clipboardTransferable = cb.getContents(jlThumbnails);
        TransferableImageFinder imageFinder = new TransferableImageFinder(clipboardTransferable);
        return imageFinder.findImages(model);
    }

    public final boolean addFromNothing() {
        NothingImageFinder nothingFinder = new NothingImageFinder();
        return nothingFinder.findImages(model);
    }

    public final boolean buttonGenerator() {
        ButtonGenerator buttonGenerator = new ButtonGenerator(model);
        return buttonGenerator.findImages(model);
    }

    /* Image managers */

    public final boolean saveImages() {
        // The chooser starts in the last images directory and accepts only directories; the chosen
        // directory is stored back on the model, and saveImage reads it from there as its target
        // folder.
        JFileChooser chooser = new JFileChooser(model.getImagesDirectory());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(model.getRscString(this, "Choose.title"));
        int option = chooser.showDialog(
                model.getApp().getMainFrame(),
                model.getRscString(this, "Choose.button"));
        if (option != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File dir = chooser.getSelectedFile();
        model.setImagesDirectory(dir);
        List<URL> urls = getSelectedURLs();
        if (urls.isEmpty()) {
            // Nothing selected: save all the images
            urls = getImages().toList();
        }
        // Outside PASTEL the files are copied one by one, and a cancel in the target decision
        // stops the remaining copies; PASTEL exports the effects through ExportTask.
        if (model.getMode() != DecorationModel.AppMode.PASTEL) {
            boolean saved;
            for (URL url : urls) {
                saved = saveImage(url);
                // CANCEL
                if (!saved) {
                    break;
                }
            }
        } else if (model.getMode() == DecorationModel.AppMode.PASTEL) {
            // In the background: the overwrite question is asked while the window stays responsive
            new ExportTask(model, urls, dir, false).execute();
        }
        // Returns true whenever a directory was chosen, even if copying was cancelled part way.
        return true;
    }

    private boolean saveImage(URL url) {
        try {
            // The URL must use the file scheme; any other URL makes new File(URI) throw
            // IllegalArgumentException, which is logged below, and the image is skipped.
            File origImage = new File(url.toURI());
            File copy = new File(model.getImagesDirectory(), origImage.getName());
            OutputSettings fileNamer = model.getFileNamer();
            // resolveTarget decides between cancel, rename and overwrite; the copy runs only when
            // isOverwrite is true, using the renamed target if there is one.
            OutputSettings.WriteDecision writeDec = fileNamer.resolveTarget(copy, model);
            if (writeDec.isCancelled()) {
                // CANCEL
                return false;
            } else {
                if (writeDec.isRenamed()) {
                    copy = writeDec.getTarget();
                }
                if (writeDec.isOverwrite()) {
                    IOUtils.copyFile(origImage, copy);
                }
            }
        } catch (Exception e) {
            // Log and continue with the next image
            LogManager.logError(e);
        }
        // Errors still return true so one bad file does not stop the loop in saveImages; only a
        // cancel returns false.
        return true;
    }

    private List<URL> getSelectedURLs() {
        return jlThumbnails.getSelectedValuesList();
    }

    public final boolean copyImages() {
        Transferable trans = getSelectedImages();
        Toolkit kit = Toolkit.getDefaultToolkit();
        Clipboard clip = kit.getSystemClipboard();
        // The clipboard gets the same Transferable a drag would; no owner is passed, so no
        // lost-ownership callback happens.
        clip.setContents(trans, null);
        return true;
    }

    private List<File> getSelectedImageFiles() {
        List<File> imageFiles = new ArrayList<>();
        // In PASTEL the selected decos are exported into a cache directory by ExportTask run
        // through DecoFileTypes.execute, and the files it produced are returned as an unmodifiable
        // list; otherwise each selected URL is converted to a File.
        if (model.getMode() == DecorationModel.AppMode.PASTEL) {
            List<URL> urls = getSelectedURLs();
            File cacheDir = ComponentPaths.getCacheDirectory("pastel-");
            ExportTask task = new ExportTask(model, urls, cacheDir, true);
            DecoFileTypes.execute(task, null);
            imageFiles = Collections.unmodifiableList(task.getFiles());
        } else {
            imageFiles = CollectionUtils.safeConvert(getSelectedURLs(),
                    url -> new File(url.toURI()));
        }
        return imageFiles;
    }

    private Transferable getSelectedImages() {
        // Generate some file to make the transfer
        List<File> cacheFiles = getSelectedImageFiles();
        // Exactly one file uses the single-file Transferable; zero or several files use the
        // file-list one.
        if (cacheFiles.size() == 1) {
            return FileTransferables.create(cacheFiles.get(0));
        } else {
            return FileListTransferables.create(cacheFiles);
        }
    }

    /**
     * Create a transferable object including the selected files
     * @return the selected files
     */
    final Transferable getSelectedTransferable()
    {
        Object[] selected = thumbnailList.getSelectedValues();
        FileListTransferables transferable = new FileListTransferables();
        for (Object elem : selected)
        {
            try
            {
                // Each selected value is taken as a file URL; one that cannot become a File is
                // skipped after its stack trace is printed, so the result may hold fewer files
                // than were selected.
                File origin = new File(((URL) elem).toURI());
                transferable.addFile(origin);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return transferable;
    }

    public final boolean addToFavorites() {
        int[] selectedIndices = jlThumbnails.getSelectedIndices();
        // List indices are used as indices into the category's decos, which relies on the list
        // being filled from getDecos in the same order, as pastelOriginalUrlListener does.
        List<URL> decos = model.getCategories().getDecos();
        for (int i=selectedIndices.length-1; i >= 0; i--) {
            int index = selectedIndices[i];
            URL imageUrl = decos.get(index);
            model.getCategories().addToFavorites(imageUrl);
        }
        return true;
    }

    public final boolean removeFromFavorites() {
        int[] selectedIndices = jlThumbnails.getSelectedIndices();
        List<URL> decos = model.getCategories().getDecos();
        // Walks from the highest selected index down, so each removal from the list model leaves
        // the lower indices valid. Example: with items 2 and 5 selected, removing 5 first keeps
        // item 2 at index 2, whereas removing 2 first would shift the old 5 to index 4.
        for (int i=selectedIndices.length-1; i >= 0; i--) {
            int index = selectedIndices[i];
            URL imageUrl = decos.get(index);
            model.getCategories().removeFromFavorites(imageUrl);
            jlThumbnails.getListModel().remove(index);
        }
        return true;
    }

    public final boolean cleanSelected() {
        // In PASTEL, deleting acts only on the favorites view, where it removes from favorites; on
        // any other deco view nothing is removed.
        if (model.getMode() == DecorationModel.AppMode.PASTEL
                && model.getCategories().getDecos() == model.getCategories().getFavorites()) {
            removeFromFavorites();
        } else {
            if (model.getMode() != DecorationModel.AppMode.PASTEL) {
                List<URL> urls = jlThumbnails.getSelectedValuesList();
                RefreshableListModel<URL> images = getImages();
                for (URL url : urls) {
                    images.removeElement(url);
                    // Only non-input panels delete the file behind each removed URL; the boolean
                    // result of delete is ignored.
                    if (!input) {
                        // Delete the file used for applying effects
                        try {
                            File file = new File(url.toURI());
                            file.delete();
                        } catch (URISyntaxException ex) {
                            // Ignore
                        }
                    }
                }
            }
        }
        return true;
    }

    public final boolean keepSelected() {
        List<URL> urls = jlThumbnails.getSelectedValuesList();
        RefreshableListModel<URL> images = getImages();
        // Iterates backwards so a removal does not shift elements not yet visited. Example: images
        // [a, b, c] with b selected removes c at index 2, then a at index 0, leaving [b].
        for (int i=images.size()-1; i >= 0; i--) {
            URL url = images.getElementAt(i);
            if (!urls.contains(url)) {
                images.removeElement(url);
            }
        }
        return true;
    }

    public final boolean cleanAll() {
        // The preloader is stopped while the list is emptied.
        loadThumbnails.stop();
        RefreshableListModel<URL> images = getImages();
        images.removeAllElements();
        // The images added next load (the thumbnail cache is cleared)
        loadThumbnails.start();
        return true;
    }

    private void initKeyStrokes() {
        /* Stop/Restart browsing and loading images */
        if (input) {
            // Escape stops the preloader; Ctrl+F5 starts it again only when it is not already
            // running.
            EventUtils.addShortcut(this, KeyEvent.VK_ESCAPE, 0, "StopBrowsing", ae -> loadThumbnails.stop());
            EventUtils.addShortcut(this, KeyEvent.VK_F5, KeyEvent.CTRL_DOWN_MASK, "RestartBrowsing", ae -> {
                if (!loadThumbnails.isRunning()) {
                    loadThumbnails.start();
                }
            });
        }
        /* Clean album with del */
        if (model.getMode() != DecorationModel.AppMode.PASTEL) {
            // Delete and Backspace trigger cleanSelected whenever focus is inside the panel, and
            // Delete is also bound on the list itself for when it has the focus.
            KeyStroke strokeDel = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
            registerKeyboardAction(actionMap.getAction("cleanSelected"), strokeDel,
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            KeyStroke strokeBk = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
            registerKeyboardAction(actionMap.getAction("cleanSelected"), strokeBk,
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            jlThumbnails.registerKeyboardAction(actionMap.getAction("cleanSelected"), strokeDel,
                    JComponent.WHEN_FOCUSED);
        }
        /* Save image with F2 */
        if (model.getMode() == DecorationModel.AppMode.EFFECTS
                || model.getMode() == DecorationModel.AppMode.PASTEL) {
            // F2 saves from anywhere in the window, but only in EFFECTS and PASTEL.
            KeyStroke strokeF2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
            jlThumbnails.registerKeyboardAction(actionMap.getAction("saveImages"), strokeF2,
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    private JLabel urlImageRenderer(JLabel label, URL url) {
        // ImageInfo comes from the model's per-URL cache, so every repaint of a cell reuses the
        // same object until the cache is cleared.
        ImageInfo imageInfo = model.getImageInfo(url);
        label.setText(imageInfo.getDisplayName());
        String imageName = URLUtils.getFullDisplayName(url.toString());
        label.setToolTipText(imageName);
        // Until a thumbnail exists, the cell shows text only and the tooltip is the plain name;
        // once it exists, the icon is set and the tooltip adds the size, for example Name followed
        // by Dimension: 800 x 600.
        BufferedImage img = imageInfo.getThumbnail();
        if (img != null) {
            label.setIcon(new ImageIcon(img));
            label.setToolTipText("<html><body>"
                    + "<b>Name:</b> " + imageName
                    + "<br><b>Dimension:</b> " + imageInfo.getSize().width + " x "
                    + imageInfo.getSize().height
                    + "<br>"
                    + "</body></html>");
        }
        return label;
    }
}
