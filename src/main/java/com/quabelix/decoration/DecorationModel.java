package com.quabelix.decoration;

import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.ParameterPanelFactory;
import com.quabelix.decoration.finder.ButtonGenerator;
import com.quabelix.decoration.finder.ImageSize;
import com.quabelix.decoration.tasks.ImageReadUtils;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.io.LicenseManager;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.GraphicsUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.swing.JFrame;
import javax.swing.JList;

import org.jdesktop.application.ApplicationContext;

/**
 * The model that contains all images, filters, options...
 */
public final class DecorationModel extends Model implements Serializable {
    /**
     * The application modes, that configure the behaviour of the application
     */
    public enum AppMode {
        DECORATION,
        EFFECTS,
        PASTEL,
        YUPRIGHT,
        POSTER_FONT,
        POSTER_FONT_LIGHT
    }

    private AppMode mode;
    private RefreshableListModel<ImageFilter> imageFilters;
    // Image URLs that are loaded
    private RefreshableListModel<URL> images;

    private URL originalUrl;
    private ImageInfo originalImage;

    /**
     * Edge length of a thumbnail, in pixels.
     */
    private int thumbnailLength = 90;

    private transient Map<URL, ImageInfo> imageInfoCache = new ConcurrentHashMap<>();

    private File imagesDirectory = new File(System.getProperty("user.home"));

    private File decoDirectory = new File(System.getProperty("user.dir"));

    private boolean previewEnabled = true;

    private boolean previewSelected;

    private boolean licenseNoticeShown;

    /** An editor dialog is open: the preview is forced */
    private boolean editorOpen = true;

    /**
     * Keyed by filter class name, or class name plus [filter name] for JHLabs filters, as
     * DecoChooserPanel builds the keys.
     */
    private Map<String, Map<String, String>> parameters = new HashMap<>();

    /** The effects categories (decorations / favorites) */
    private DecoCategories categories;

    private OutputSettings fileNamer = new OutputSettings();

    /** Image finder settings */
    private ImageSize finderSettings = new ImageSize();

    public DecorationModel(Application app) {
        this(app, AppMode.DECORATION);
    }

    public DecorationModel(Application app, AppMode mode) {
        super(app);
        // the panels' resource maps, actions and tasks need the live bsaf context of DecorationApp
        DecorationApp.launchAndWait();
        this.mode = mode;
        imageFilters = new RefreshableListModel<>();
        images = new RefreshableListModel<>();
        // Splash screen used by default
        getClass().getResource("resources/Splash.jpg");
        // Protocol for generating text buttons
        ButtonGenerator.registerTextProtocol(this);
    }

    public final AppMode getMode() {
        return mode;
    }

    public final RefreshableListModel<ImageFilter> getImageFilters() {
        return imageFilters;
    }

    public final void setImageFilters(RefreshableListModel<ImageFilter> filters) {
        imageFilters = filters;
    }

    public final RefreshableListModel<URL> getImages() {
        return images;
    }

    public final void setListModel(JList list) {
        list.setModel(images);
    }

    public final DecoCategories getCategories() {
        // Lazy loading of the categories
        if (categories == null) {
            // Built on first use; the poster-font modes get the poster-font categories.
            boolean posterFont = (mode == DecorationModel.AppMode.POSTER_FONT || mode == DecorationModel.AppMode.POSTER_FONT_LIGHT);
            categories = new DecoCategories(this, posterFont);
        }
        return categories;
    }

    public final ImageInfo getImageInfo(URL url) {
        // Check then put: two callers racing on a new URL can each build an ImageInfo, and the
        // last put stays in the cache.
        ImageInfo imageInfo = imageInfoCache.get(url);
        if (imageInfo == null) {
            imageInfo = new ImageInfo(url);
            imageInfoCache.put(url, imageInfo);
        }
        return imageInfo;
    }

    /**
     * Clear the image info cache
     */
    public final void clearImageInfoCache() {
        imageInfoCache.clear();
    }

    /**
     * Change the image selected
     */
    public final void setOriginalUrl(URL originalUrl) {
        URL oldUrl = this.originalUrl;
        synchronized (this) { // not while a thumbnail thread still reads the old image
        this.originalUrl = originalUrl;
        // The read image is dropped only when the URL changes, or always for null; setting the
        // same URL again keeps it.
        if (originalUrl == null || !originalUrl.equals(oldUrl)) {
            originalImage = null;
        }
        }
        // Fired outside the lock; PropertyChangeSupport sends nothing when old and new are equal
        // and non-null.
        getChangeListener().firePropertyChange("OriginalURL", oldUrl, originalUrl);
    }

    /**
     * Get the image url on which the filters are applied
     * @return splash screen if no image is added
     */
    public final URL getOriginalUrl() {
        // With no image, the filters apply to the splash screen resource.
        if (originalUrl == null) {
            return getClass().getResource("resources/Splash.jpg"); // Todo make a YUPRIGHT version
        }
        return originalUrl;
    }

    /**
     * Synchronized with setOriginalUrl, so the image is read once per URL and cannot be cleared
     * while a reader holds the lock.
     */
    public final synchronized ImageInfo getOriginalImage() {
        if (originalImage == null) {
            // Read the image buffer
            ImageReadUtils task = new ImageReadUtils(this, getOriginalUrl());
            DecoFileTypes.execute(task, null);
            originalImage = new ImageInfo(getOriginalUrl());
            IIOImage readImage = task.getImage();
            // Resize large images in Pastel mode
            // Todo: maybe remove from here and implement in Pastel directly
            if (mode == DecorationModel.AppMode.PASTEL
                    && getBoolParam("Resize1000", true)
                    && readImage != null
                    && (readImage.getRenderedImage().getWidth() > 1000
                    || readImage.getRenderedImage().getHeight() > 1000)) {
                BufferedImage scaledImage = GraphicsUtils.
                        getSmartScaledInstance((BufferedImage) readImage.getRenderedImage(), 1000);
                readImage.setRenderedImage(scaledImage);
            }
            if (task.getImage() != null) {
                // task.getImage() is the same object as readImage, so the scaled image is used
                // when one was made.
                originalImage.readImage(task.getImage(), task.getReader(), -1, true);
            }
        }
        return originalImage;
    }

    public final File getDecoDirectory() {
        return decoDirectory;
    }

    public final void setDecoDirectory(File decoDirectory) {
        this.decoDirectory = decoDirectory;
        // Update to the iv panel
        ParameterPanelFactory.lastDecoDirectory = decoDirectory;
    }

    public final File getImagesDirectory() {
        return imagesDirectory;
    }

    public final void setImagesDirectory(File dir) {
        this.imagesDirectory = dir;
        // Update to the iv panel
        ParameterPanelFactory.lastImagesDirectory = dir;
    }

    public final boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public final void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public final boolean isPreviewSelected() {
        return previewSelected;
    }

    public final void setPreviewSelected(boolean previewSelected) {
        this.previewSelected = previewSelected;
    }

    /**
     * Store the parameters of a filter
     * @param filter
     * @param params
     */
    public final void putParameters(String filter, Map<String, String> params) {
        // The map is stored as given; later changes to it show through here.
        parameters.put(filter, params);
    }

    /**
     * @param filter the filter name / Default
     * @return null if not exist or the filter parameters
     */
    public final Map<String, String> getParameters(String filter) {
        return parameters.get(filter);
    }

    public final Map<String, Map<String, String>> getAllParameters() {
        return parameters;
    }

    public final int getThumbnailLength() {
        return thumbnailLength;
    }

    public final void setThumbnailLength(int thumbnailLength) {
        this.thumbnailLength = thumbnailLength;
    }

    /**
     * @return the output settings for file name generation
     */
    public final OutputSettings getFileNamer() {
        return fileNamer;
    }

    /**
     * @return the image finder settings
     */
    public final ImageSize getFinderSettings() {
        return finderSettings;
    }

    public final void showLicenseNotice() {
        // Shown at most once per model. The flag is also set when the license is not free, so the
        // license check is not repeated.
        if (!licenseNoticeShown && LicenseManager.getLicenseManager(this).isFreeLicense()) {
            String name = getRscString("Application.FullName")
                    + " (" + getRscString("Application.Website") + "/)";
            licenseNoticeShown = true;
            DialogUtils.showMessage(this, "PostOnline", new String[] { name });
        }
        licenseNoticeShown = true;
    }

    // ****** The bsaf context, and the same settings under other names

    /**
     * @return the bsaf context of the program: resource maps, action maps, task service
     */
    public final ApplicationContext getAppContext() {
        return DecorationApp.getInstance(DecorationApp.class).getContext();
    }

    public final RefreshableListModel<ImageFilter> getFilterList() {
        return getImageFilters();
    }

    public final RefreshableListModel<URL> getImageModel() {
        return getImages();
    }

    public final Map<String, String> getFilterParams(String filter) {
        return getParameters(filter);
    }

    public final OutputSettings getOutputSettings() {
        return getFileNamer();
    }

    public final JFrame getFrame() {
        return getApp().getMainFrame();
    }

    public final boolean isAutoPreview() {
        return isPreviewEnabled();
    }

    public final void setAutoPreview(boolean autoPreview) {
        setPreviewEnabled(autoPreview);
    }

    public final boolean isEditorOpen() {
        return editorOpen;
    }

    public final void setEditorOpen(boolean editorOpen) {
        this.editorOpen = editorOpen;
    }
}
