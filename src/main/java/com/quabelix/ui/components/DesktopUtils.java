package com.quabelix.ui.components;

import com.quabelix.io.LogManager;
import com.quabelix.ui.BrowserControl;

import java.awt.Desktop;
import java.io.File;

/**
 * Opens files, folders and web pages with the programs of the desktop.
 */
public final class DesktopUtils {

    private DesktopUtils() {
    }

    /** Opens the file with its default program. */
    public static void open(File file) {
        explore(file);
    }

    /** Shows the folder (or opens the file) with the desktop; false when that failed. */
    public static boolean explore(File file) {
        try {
            // When the desktop can't open files, or open throws, the error is logged, the path
            // goes to the fallback launcher and false is returned.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file);
                return true;
            }
        } catch (Exception ex) {
            LogManager.logInfo("Desktop can't open " + file + ": " + ex);
        }
        BrowserControl.launchFallback(file.getAbsolutePath());
        return false;
    }

    public static void browse(String url) {
        BrowserControl.openUrl(url);
    }
}
