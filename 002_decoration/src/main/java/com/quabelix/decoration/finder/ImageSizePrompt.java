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
        ImageSize dS = settings.getFinderSettings();
        String size = dS.getSize().width + " x " + dS.getSize().height;
        input.setWantsInput(true);
        input.setInitialValue(size);
        input.selectInitialValue();
        JDialog dialog = input.createDialog(settings.getFrame(), title);
        dialog.pack();
        dialog.setVisible(true);
        String input_result = (String) input.getInputValue();

        if (input_result.equals(JOptionPane.UNINITIALIZED_VALUE)) {
            return;
        }
        int x_index = input_result.indexOf("X");
        if (x_index == -1) {
            x_index = input_result.indexOf("x");
        }
        if (x_index == -1) {
            x_index = input_result.indexOf(";");
        }
        if (x_index == -1) {
            x_index = input_result.indexOf("*");
        }
        if (x_index == -1) {
            x_index = input_result.indexOf(",");
        }
        if (x_index == -1) {
            x_index = input_result.indexOf("-");
        }
        if (x_index == -1) {
            x_index = input_result.indexOf("/");
        }
        if (x_index == -1) {
            x_index = input_result.indexOf(" ");
        }
        int width;
        int height;
        try {
            width = Integer.parseInt(input_result.substring(0, x_index).trim());
            height = Integer.parseInt(input_result.substring(x_index + 1).trim());
        } catch (RuntimeException e) {
            // Not a size: refused
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        dS.setSize(new Dimension(width, height));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        TransferableImageFinder.saveImage(image, settings);
    }
}
