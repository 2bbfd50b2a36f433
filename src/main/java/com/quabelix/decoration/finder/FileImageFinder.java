/*
 * Lets the user pick image files or folders with a file chooser and adds each found file's URL to
 * the model's image list. Chosen folders are expanded recursively through the image extension
 * filter, descending into any subfolders the filter lets through. The two flags choose between
 * picking files with a preview panel or directories only, and whether several items may be picked
 * at once.
 */
package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.io.GenericFileFilter;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.decoration.component.ImagePreview;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Image loader that loads images from files and folder
 * File selector to retrieve existing images. Can be used by look into the file
 * directory or just a single directory.
 */
public class FileImageFinder implements ImageFinder {

    private final static GenericFileFilter IMAGE_FILTER = new GenericFileFilter("Images", DecoFileTypes.IMAGE_EXTENSIONS);

    /**
     * With dirOnly, the chooser gets no extensions and no preview, and an empty selection falls
     * back to the browsed directory.
     */
    private boolean dirOnly = false;
    private boolean multiFiles = true;

    public FileImageFinder() {
        this(false, true);
    }

    public FileImageFinder(boolean dirOnly) {
        this(dirOnly, true);
    }

    public FileImageFinder(boolean dirOnly, boolean multiFiles) {
        this.dirOnly = dirOnly;
        this.multiFiles = multiFiles;
    }

    @Override
    public boolean findImages(DecorationModel model) {
        List<File> files = addImages(model);
        // Add list of files to the RefreshList
        for (File file : files) {
            // A file whose URL can't be built is skipped silently but still counts toward the true
            // result.
            try {
                model.getImages().addElement(file.toURI().toURL());
            } catch (MalformedURLException e) { }
        }
        if (!files.isEmpty()) {
            // Images added
            return true;
        }
        // No image found
        return false;
    }

    /** Other name of {@link #findImages(DecorationModel)} */
    public final void chooseFiles(DecorationModel settings) {
        findImages(settings);
    }

    public List<File> addImages(DecorationModel model) {
        List<File> imageList = new ArrayList<>();
        // An empty extension array for directory mode, so no image type filter is passed to the
        // chooser.
        String[] filter = dirOnly ? new String[]{} : DecoFileTypes.IMAGE_EXTENSIONS;
        ImagePreview previewPanel = dirOnly ? null : new ImagePreview();
        JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, multiFiles, filter, "Images", model.getImagesDirectory(), previewPanel);
        // A null chooser is treated as a cancelled dialog, and the empty list is returned.
        if (chooser != null) {
            File[] selectedFiles = chooser.getSelectedFiles();
            for (File selectedFile : selectedFiles) {
                imageList.addAll(getImages(selectedFile));
            }
            // JFileChooser leaves getSelectedFiles empty when multi-selection is off, so the
            // single selected file is tried next. Only when there is none does dirOnly use the
            // browsed directory.
            if (imageList.isEmpty() && chooser.getSelectedFile() != null) {
                // Try single file
                imageList.addAll(getImages(chooser.getSelectedFile()));
            } else if (imageList.isEmpty() && dirOnly) {
                // Try directory
                imageList.addAll(getImages(chooser.getCurrentDirectory()));
            }
            // The parent of the first found image is remembered; picking /pics/a.png stores /pics
            // for the next dialog.
            if (!imageList.isEmpty()) {
                // Store the image directory for next time
                model.setImagesDirectory(imageList.get(0).getParentFile());
            }
        }
        return imageList;
    }

    private List<File> getImages(File fileOrDir) {
        // A plain file is returned without an extension check, so a file picked explicitly is kept
        // whatever its type.
        if (!fileOrDir.isDirectory()) {
            return Collections.singletonList(fileOrDir);
        }
        List<File> images = new ArrayList<>();
        File[] allFiles = fileOrDir.listFiles(IMAGE_FILTER);
        // listFiles returns null when the directory can't be read.
        if (allFiles == null) {
            // No file
            return images;
        }
        for (File file : allFiles) {
            if (file.isDirectory()) {
                // Find recursively the images
                images.addAll(getImages(file));
            } else {
                images.add(file);
            }
        }
        return images;
    }
}
