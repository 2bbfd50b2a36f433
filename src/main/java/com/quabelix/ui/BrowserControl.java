package com.quabelix.ui;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens web pages and files with the programs of the operating system.
 */
public final class BrowserControl {

    private BrowserControl() {
    }

    /** Opens the URL in the browser. */
    public static void openUrl(String url) {
        try {
            // Desktop may be unsupported, or browse may fail; any failure, a malformed URI
            // included, falls through to the system command.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception ex) {
            // Try the command of the system
        }
        launchFallback(url);
    }

    /** Opens a URL or a file path with the command of the system, for when java.awt.Desktop can't. */
    public static void launchFallback(String path) {
        String os = System.getProperty("os.name").toLowerCase();
        // The path is one argument with no shell. Only a failure to start the command is reported;
        // its exit status is never read.
        String[] command = os.startsWith("windows") ? new String[] { "rundll32", "url.dll,FileProtocolHandler", path }
                : new String[] { os.startsWith("mac") ? "open" : "xdg-open", path };
        try {
            new ProcessBuilder(command).start();
        } catch (IOException ex) {
            System.err.println("Can't open " + path + ": " + ex.getMessage());
        }
    }
}
