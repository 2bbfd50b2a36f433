package com.quabelix.decoration.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/** Image preview component to be used as accessory to a JFileChooser */

public class ImagePreview extends JPanel implements PropertyChangeListener {
    /**
     * Null when built with the no-argument constructor. The caller then invokes updateImage
     * directly rather than through propertyChange.
     */
    private JFileChooser fileChooser;
    private Image previewImage;
    private String sizeText;

    public ImagePreview(JFileChooser fc) {
        this.fileChooser = fc;
        setPreferredSize(new Dimension(200, 200));
    }

    /** Preview for JFileChooserUtils.showFileChooser, which calls updateImage on each selected file. */
    public ImagePreview() {
        this(null);
    }

    /** Called when a property of the file chooser changes; previews the selected file if it is a regular file. */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        try {
            File file = fileChooser.getSelectedFile();
            // Fires for every chooser property change. Empty selections and directories are
            // ignored.
            if (file==null || !file.isFile()) {
                return;
            }
            updateImage(file);
        } catch (IOException e1) {
            System.out.println(e1.getMessage());
            e1.printStackTrace();
        }
    }

    /** This method is responsible for loading and scaling
     * the image that appears in the preview accessory.
     */
    public void updateImage(File file) throws IOException {
        if (file==null) return;
        BufferedImage image = ImageIO.read(file);
        // Not a readable image format
        if (image == null) return;
        showImage(image);
    }

    /** Shows the image scaled to the 200 pixels of the preview, with its size. */
    public void showImage(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        sizeText = width + " x " + height;
        int size = 200;
        // The longer side always becomes 200 pixels, so small images are enlarged. For example,
        // 800x400 gives a ratio of 0.25 and a preview of 200x100, and 100x50 gives 2.0 and also
        // 200x100.
        double ratio = (double)size / Math.max(width, height);
        previewImage = ImageUtils.createScaledImage(image, (int)(width*ratio),
                (int)(height*ratio), RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, false);
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        // Clears the whole panel first, so a previous preview never shows through.
        g.clearRect(0, 0, getWidth(), getHeight());
        if (previewImage != null) {
            g.drawImage(previewImage, 0, 0, null);
            g.setColor(Color.black);
            // The size is drawn in black, then in white one pixel up and left. The shadow keeps
            // the text readable on both light and dark images.
            g.drawString(sizeText, 81, 196);
            g.setColor(Color.white);
            g.drawString(sizeText, 80, 195);
        }
    }

    public static void main(String[] args) {
        JFileChooser chooser = new JFileChooser();
        ImagePreview preview = new ImagePreview(chooser);
        chooser.addPropertyChangeListener(preview);
        chooser.setAccessory(preview);
        chooser.showOpenDialog(null);
    }
}
