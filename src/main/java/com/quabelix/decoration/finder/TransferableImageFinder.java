/*
 * Reads images from a clipboard or drag-and-drop Transferable and adds them to the model's image
 * list. findImages uses only the first supported flavor, in this order: image, file list, URI list
 * text, single URL. A raw image goes through addFromImage, which converts it to a BufferedImage,
 * asks for a name, writes a temporary PNG and adds that file's URL. The transfered flag keeps the
 * outcome of the last findImages call for the getters.
 */
package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Fetches the image(s) out of a Transferable object from a clip board or
 * from a drop target.
 */
public class TransferableImageFinder implements ImageFinder {

    private Transferable transfer;
    private boolean transfered;
    /**
     * Stays null if the flavor class can't be loaded.
     */
    private DataFlavor uriFlavor = null;
    private DataFlavor urlFlavor = null;

    public TransferableImageFinder(Transferable tr) {
        this.transfer = tr;
        try {
            this.uriFlavor = new DataFlavor("text/uri-list; class=java.lang.String");
            this.urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
        } catch (ClassNotFoundException e) {
        	LogManager.logError(e);
        }
    }

    @Override
    public boolean findImages(DecorationModel model) {
        // Reset on each call, so the getters reflect only the latest search.
        transfered = false;
        try {
            if (transfer.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                Image img = (Image) transfer.getTransferData(DataFlavor.imageFlavor);
                transfered = addFromImage(img, model);
            } else if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                @SuppressWarnings("unchecked")
                List<File> list = (List<File>) transfer.getTransferData(DataFlavor.javaFileListFlavor);
                ListIterator<File> listIterator = list.listIterator();
                while (listIterator.hasNext()) {
                    File file = listIterator.next();
                    model.getImages().addElement(file.toURI().toURL());
                }
                // Set even when the dropped list is empty.
                transfered = true;
            } else if (transfer.isDataFlavorSupported(uriFlavor)) {
                String uriList = (String) transfer.getTransferData(uriFlavor);
                // Entries are separated by CR/LF, and empty tokens are skipped.
                StringTokenizer st = new StringTokenizer(uriList, "\r\n");
                while (st.hasMoreTokens()) {
                    String uri = st.nextToken();
                    // If one entry fails to convert, earlier entries stay added but the exception
                    // skips setting the flag, so false is returned.
                    model.getImages().addElement(new URI(uri).toURL());
                }
                transfered = true;
            } else if (transfer.isDataFlavorSupported(urlFlavor)) {
                URL url = (URL) transfer.getTransferData(urlFlavor);
                model.getImages().addElement(url);
                transfered = true;
            }
        } catch (Exception ex) {
        	LogManager.logError(ex);
        }
        return transfered;
    }

    /** Same as {@link #findImages(DecorationModel)}: adds the images of the transferable */
    public final void importTransferable(DecorationModel settings) {
        findImages(settings);
    }

    /** Same as {@link #isTransfered()}: true when images were found */
    public final boolean getImported() {
        return transfered;
    }

    /** Same as {@link #addFromImage(Image, DecorationModel)}: adds the image, asking for a name first */
    public static void saveImage(BufferedImage image, DecorationModel settings) {
        addFromImage(image, settings);
    }

    /**
     * Return <code>true</code> if the <code>TransferableImageFinder</code> could find one or more
     * images in its search.
     * @return <code>true</code> if the search for images succeeded, <code>false</code> otherwise
     */
    public boolean isTransfered() {
        return transfered;
    }

    /**
     * Add the given image to the list of images, asking for a name first.
     */
    static boolean addFromImage(Image img, DecorationModel model) {
        boolean added = false;
        try {
        	BufferedImage bImg;
            if (img instanceof BufferedImage) {
                bImg = (BufferedImage) img;
            } else {
            	// A non-buffered image is copied into a new BufferedImage of the same size before
            	// it can be written as PNG.
            	bImg = GraphicsUtils.createImage(img.getWidth(null), img.getHeight(null));
                GraphicsUtils.copyImage(img, bImg);
            }
            String message = model.getRscString("Finder.Clipboard.question");
            String title = model.getRscString("Finder.Clipboard.title");
            String name = JOptionPane.showInputDialog(model.getApp().getMainFrame(), message, title, JOptionPane.QUESTION_MESSAGE);
            // A null name means the dialog was cancelled, and nothing is written.
            if (name == null) {
                // No name, cancelled
                return false;
            }
            File tmpDir = IOUtils.getTempDirectory(model);
            // The typed name is used directly as the file name, so reusing a name overwrites the
            // earlier temp file.
            File file = new File(tmpDir, name + ".png");
            file.deleteOnExit();
            // Added only when a PNG writer accepted the image.
            if (ImageIO.write(bImg, "png", file)) {
            	model.getImages().addElement(file.toURI().toURL());
                added = true;
            }
        } catch (Exception ex) {
        	LogManager.logError(ex);
        }
        return added;
    }
}
