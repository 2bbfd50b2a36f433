/*
 * Asks the user for a size such as "150 x 50", saves it in the model's finder settings and adds
 * one blank image of that size through TransferableImageFinder.addFromImage, which then asks for a
 * name.
 */
package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Special loader that does not load anything but specify a dimension to be rendered
 */
public class NothingImageFinder implements ImageFinder {

	@Override
	public boolean findImages(DecorationModel model) {
		String rsc = "Finder.Nothing";
		String title = model.getRscString(rsc + ".title");
		String question = model.getRscString(rsc + ".question");
		JOptionPane myPane = new JOptionPane(question, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		ImageSize imageSize = model.getFinderSettings();
		// The input is prefilled from the current settings, for example "150 x 50".
		String initValue = imageSize.getSize().width + " x " + imageSize.getSize().height;
		myPane.setWantsInput(true);
	    myPane.setInitialSelectionValue(initValue);
	    myPane.selectInitialValue();
	    JDialog dialog = myPane.createDialog(model.getApp().getMainFrame(), title);
	    dialog.pack();
	    dialog.setVisible(true);

		String size = (String) myPane.getInputValue();
		// The pane keeps UNINITIALIZED_VALUE unless OK is pressed, so Cancel or closing the window
		// ends here.
		if (size.equals(JOptionPane.UNINITIALIZED_VALUE)) {
			// No value, cancelled
			return false;
		}
		Dimension dimension = parseSize(size);
		if (dimension == null) {
			// Not a size: refused
			return false;
		}
		// The size is saved before the name dialog, so cancelling that dialog still keeps the new
		// size.
		imageSize.setSize(dimension);
		BufferedImage image = GraphicsUtils.createImage(dimension.width, dimension.height);
		TransferableImageFinder.addFromImage(image, model);
		return true;
	}

	/** @return the size typed as "width x height" (or ; * , - / or space between), null if it is not one */
	static Dimension parseSize(String size) {
		// Separators are tried in a fixed order, and the first one found splits the text. "640 x
		// 480" splits at 'x' into 640 and 480, and "200-100" splits at '-'. Without any separator,
		// x stays -1, substring throws, and null is returned. "-5x3" parses to -5 and is rejected
		// by the positive check.
		int x = size.indexOf("X");
		if (x == -1) {
			x = size.indexOf("x");
		}
		if (x == -1) {
			x = size.indexOf(";");
		}
		if (x == -1) {
			x = size.indexOf("*");
		}
		if (x == -1) {
			x = size.indexOf(",");
		}
		if (x == -1) {
			x = size.indexOf("-");
		}
		if (x == -1) {
			x = size.indexOf("/");
		}
		if (x == -1) {
			x = size.indexOf(" ");
		}
		try {
			int w = Integer.parseInt(size.substring(0, x).trim());
			int h = Integer.parseInt(size.substring(x + 1).trim());
			return w > 0 && h > 0 ? new Dimension(w, h) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

}
