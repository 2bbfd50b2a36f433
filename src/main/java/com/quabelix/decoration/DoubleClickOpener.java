/*
 * Opens a double-clicked thumbnail's image in the system's default application. The clicked cell
 * is scrolled into view, its URL is read from the panel's thumbnail model, and only local file
 * URLs whose file exists are opened, through the desktop API or else BrowserControl.
 */
package com.quabelix.decoration;

import com.quabelix.ui.BrowserControl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * To open image on double click
 */
final class DoubleClickOpener extends MouseAdapter
{
    private ThumbnailsListPanel panel;
    
    DoubleClickOpener(ThumbnailsListPanel panel)
    {
        super();
        this.panel = panel;
    }
    
    @Override
    public void mouseClicked(MouseEvent ev)
    {
        if (ev.getClickCount() == 2)
        {
            int index = panel.thumbnailList.locationToIndex(ev.getPoint());
            // Nothing to open in an empty list
            if (index == -1)
            {
                return;
            }
            panel.thumbnailList.ensureIndexIsVisible(index);
            URL elem = (URL) panel.getThumbnailModel().getElementAt(index);
            try
            {
                // Non-file URLs and files that no longer exist are skipped without any message.
                if (elem.toString().startsWith("file")
                        && new File(elem.toURI()).exists())
                {
                    File file = new File(elem.toURI());
                    // Launch the default application with the image path
                    // Check if the Desktop API exists
                    try
                    {
                        // Desktop is reached by reflection, and any exception from the lookup or
                        // from open falls back to BrowserControl with the file's absolute path.
                        Class desktopClass = Class.forName("java.awt.Desktop");
                        Method getDesktopMethod = desktopClass.getMethod("getDesktop");
                        Object desktop = getDesktopMethod.invoke(null);
                        Method openMethod = desktopClass.getMethod("open", file.getClass());
                        openMethod.invoke(desktop, file);
                    }
                    catch (Exception exo)
                    {
                        // Use BrowserControl
                        BrowserControl.launchFallback(file.getAbsolutePath());
                    }
                }
            }
            catch (Exception ex)
            {
                // Errors from converting the URL to a URI or file are printed, and the click has
                // no other effect.
                ex.printStackTrace();
            }
        }
    }
}
