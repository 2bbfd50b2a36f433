package com.quabelix.decoration;

import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.tasks.FontPreviewTask;
import com.quabelix.decoration.tasks.ImageReadUtils;
import com.quabelix.io.LogManager;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.IIOImage;
import javax.imageio.ImageReader;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Task running to preload images.
 * Preloaded image readers and meta-data are stored in the associated DecorationModel.
 */
public final class ImagePreloader implements Runnable {

    private DecorationModel context;
    private RefreshableListModel<URL> model;
    /**
     * The two queues hold each URL and its row as a pair. They are always filled and taken
     * together, so their order must stay in step.
     */
    private LinkedBlockingQueue<URL> pendingUrls = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<Integer> pendingIndexes = new LinkedBlockingQueue<>();
    /**
     * This is volatile because stop() is called from threads other than the loop.
     */
    private volatile boolean stopped = false;
    private boolean pastelMode = false;
    private Thread running;

    /**
     * Create the Preloader task.
     *
     * @param context the data model
     * @param model the list of images for the current batch
     */
    ImagePreloader(DecorationModel context, RefreshableListModel<URL> model) {
        this.context = context;
        this.model = model;
        // The mode is read once, so a later mode change does not affect this preloader.
        pastelMode = context.getMode() == DecorationModel.AppMode.PASTEL;
        // Initialize queue with all URLs
        for (int i = 0; i < model.getSize(); i++) {
            pendingUrls.add(model.get(i));
            pendingIndexes.add(i);
        }
        // Listen to model change
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                for (int row = e.getIndex0(); row <= e.getIndex1(); row++) {
                    URL newURL = model.elementAt(row);
                    // Add only images if not already in the queue
                    if (!pendingUrls.contains(newURL)) {
                        pendingUrls.add(newURL);
                        pendingIndexes.add(row);
                    }
                }
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                // Clear all pending tasks
                pendingUrls.clear();
                pendingIndexes.clear();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
            }
        });
    }

    public final void stop() {
        // The loop checks the flag only between items. A thread blocked in take() keeps waiting
        // until a URL is queued, and then handles that item before exiting.
        stopped = true;
    }

    public final boolean isRunning() {
        return !stopped;
    }

    /**
     * Start the preloader.
     */
    public final void start() {
        stopped = false;
        // Calling start after stop, while the old thread is still blocked, reuses that thread
        // because the flag is reset first.
        if (running != null && running.isAlive()) {
            // Its thread waits for the next images
            return;
        }
        Thread thread = new Thread(this);
        running = thread;
        // Not interfere with other processing
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    @Override
    public final void run() {
        while (!stopped) {
            try {
                URL url = this.pendingUrls.take();
                int row = this.pendingIndexes.take();
                // Check if URL info is present and up to date
                boolean upToDate = false;
                // Any failure while checking the date counts as stale, and the image is reloaded.
                if (context.getImageInfo(url) != null) {
                    try {
                        URLConnection connection = url.openConnection();
                        if (context.getImageInfo(url).getLastModified() == connection.getLastModified()) {
                            // OK, image info is up to date
                            upToDate = true;
                        }
                        connection.getInputStream().close(); // the stream the connection opened on the image
                    } catch (Exception e) {
                        // Ignore and reload image
                    }
                }
                if (!upToDate) {
                    // In pastel, preload font preview
                    IIOImage prefetchedImage;
                    ImageReader reader = null;
                    // In pastel mode the URL is loaded as an effects source and rendered as a font
                    // preview on the original image, asynchronously. Otherwise the image is read
                    // right away.
                    if (pastelMode) {
                        RefreshableListModel<ImageFilter> filterModel = new RefreshableListModel<>();
                        DecorationXml.loadEffects(url.toString(), filterModel);
                        // Render font preview
                        FontPreviewTask renderTask = new FontPreviewTask(context, filterModel,
                                context.getOriginalImage().getImage(), context.getOriginalUrl());
                        AsyncUIUtils.whenDone(renderTask, image -> {
                            IIOImage prefetchedIO = new IIOImage(image, null, null);
                            // The context must already hold an ImageInfo for every queued URL.
                            // Passing false keeps only the thumbnail and metadata, not the image.
                            context.getImageInfo(url).readImage(prefetchedIO, null, context.getThumbnailLength(), false);
                            model.fireRowChanged(row); // the preview is in: refresh its row
                        });
                        DecoFileTypes.runTask(renderTask, null);
                    } else {
                        // Load image reader
                        reader = ImageReadUtils.getImageReader(url);
                        prefetchedImage = ImageReadUtils.readImage(reader, null);
                        context.getImageInfo(url).readImage(prefetchedImage, reader, context.getThumbnailLength(), false);
                    }
                }
                // Refresh the associated row
                SwingUtilities.invokeLater(() -> model.fireRowChanged(row));
            } catch (Exception e) {
                LogManager.logError(e);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
