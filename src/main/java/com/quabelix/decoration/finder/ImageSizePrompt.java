/*
 * Asks the user for a width and height, builds one blank image of that size and hands it to
 * TransferableImageFinder.saveImage. findImages wraps the static askForSize and reports success
 * only if the image count grew, so a cancelled or unparsable answer yields false. The accepted
 * size is also written back to the finder settings, which supply the pre-filled text of the next
 * prompt.
 */
package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.application.ResourceMap;

/**
 * Prompts user for image size.
 */
public final class ImageSizePrompt implements ImageFinder {

    @Override
    public boolean findImages(DecorationModel model) {
        int count = model.getImages().getSize();
        askForSize(model);
        return model.getImages().getSize() > count;
    }

    public static void askForSize(DecorationModel settings) {
        ResourceMap resource = settings.getAppContext().getResourceMap(ImageFinder.class);
        String title = resource.getString("nothing.title");
        String question = resource.getString("nothing.question");
        JOptionPane input = new JOptionPane(question, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        ImageSize imageSize = settings.getFinderSettings();
        String size = imageSize.getSize().width + " x " + imageSize.getSize().height;
        input.setWantsInput(true);
        input.setInitialValue(size);
        input.selectInitialValue();
        JDialog dialog = input.createDialog(settings.getFrame(), title);
        dialog.pack();
        dialog.setVisible(true);
        String typedText = (String) input.getInputValue();

        // An input value still equal to UNINITIALIZED_VALUE means nothing was committed, so the
        // stored size and the images stay untouched.
        if (typedText.equals(JOptionPane.UNINITIALIZED_VALUE)) {
            return;
        }
        Dimension typed = NothingImageFinder.parseSize(typedText);
        if (typed == null) {
            return; // Not a size: refused
        }
        int width = typed.width;
        int height = typed.height;
        // The size is stored before the image is built, so the next prompt offers it as its
        // default text.
        imageSize.setSize(new Dimension(width, height));
        // TYPE_INT_ARGB starts with every pixel zero, which is fully transparent, giving an empty
        // canvas of the requested size.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        TransferableImageFinder.saveImage(image, settings);
    }
}
