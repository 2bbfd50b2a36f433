package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationSettings;
import com.quabelix.decoration.component.ImageFileFilter;
import com.quabelix.decoration.component.ImagePreview;

import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.jdesktop.application.ResourceMap;

/**
 * File selector to retrieve existing images. Can be used by look into the file
 * directory or just a single directory.
 */
public final class FileImageFinder implements ImageFinder {

    private boolean selectDirectories;
    private ImagePreview preview;

    public FileImageFinder() {
        this(false);
    }

    public FileImageFinder(boolean selectDirs) {
        this.selectDirectories = selectDirs;
    }

    public final void chooseFiles(DecorationSettings settings) {
        JFileChooser fC = new JFileChooser(settings.getImageDirectory());
        ImageFileFilter imageFF = new ImageFileFilter();
        if (!selectDirectories) {
            fC.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fC.setFileFilter(imageFF);
            preview = new ImagePreview(fC);
            fC.addPropertyChangeListener(preview);
            fC.setAccessory(preview);
        } else {
            fC.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        fC.setMultiSelectionEnabled(true);
        ResourceMap resource = settings.getAppContext().getResourceMap(ImageFinder.class);
        int returnVal = fC.showDialog(settings.getFrame(),
                resource.getString("file.select"));
        // Remove preview
        if (preview != null) {
            fC.removePropertyChangeListener(preview);
            fC.setAccessory(new JLabel());
            preview = null;
        }
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File files[] = fC.getSelectedFiles();
            if (files.length == 0 && fC.getSelectedFile() != null) {
                files = new File[1];
                files[0] = fC.getSelectedFile();
            } else if (files.length == 0 && selectDirectories) {
                files = new File[1];
                files[0] = fC.getCurrentDirectory();
            }
            if (files.length > 0) {
                settings.setImageDirectory(files[0].getParentFile());
            }
            for (File file : files) {
                try {
                    if (file.isDirectory()) {
                        File inFiles[] = file.listFiles(imageFF);
                        for (File inFile : inFiles) {
                            if (!inFile.isDirectory()) {
                                settings.getImageModel().addElement(inFile.toURI().toURL());
                            }
                        }
                    } else {
                        settings.getImageModel().addElement(file.toURI().toURL());
                    }
                } catch (MalformedURLException mue) {
                }
            }
        }
    }
}
