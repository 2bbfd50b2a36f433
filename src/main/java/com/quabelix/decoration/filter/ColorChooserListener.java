/*
 * Opens a modal color dialog seeded from the filter's current color parameter, with an extra panel
 * that holds alpha, and on confirmation writes the chosen color's code into the text field.
 * setParam is never called here; only the text field's text and background change.
 */
package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;
import com.quabelix.decoration.component.TransparentColorPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.jdesktop.swingx.color.ColorUtil;

final class ColorChooserListener implements ActionListener {

	private AbstractImageFilter filter;
	private String key;
	private JTextField textField;

	ColorChooserListener(AbstractImageFilter filter, String key, JTextField textField) {
		this.filter = filter;
		this.key = key;
		this.textField = textField;
	}

	public final void actionPerformed(ActionEvent e) {
		Color defaultColor = ImageUtils.parseColor(filter.getParams().get(key), true);
		final JColorChooser chooser = new JColorChooser(defaultColor);
		TransparentColorPanel alphaPanel = new TransparentColorPanel();
		// The extra panel starts at the current alpha and its value is merged back into the chosen
		// color after the dialog closes.
		alphaPanel.setAlpha(defaultColor.getAlpha());
		chooser.addChooserPanel(alphaPanel);
		// The OK handler sets this one-element array from inside the lambda; cancel or closing the
		// window leaves it false, so color stays null and the field is left unchanged.
		final boolean[] chosen = new boolean[1];
		JDialog dialog = JColorChooser.createDialog(textField, ParameterPanelFactory.translate("Choose color"), true,
				chooser, event -> chosen[0] = true, null);
		dialog.pack();
		// The dialog is modal, so this call blocks until it is dismissed and the lines below see
		// the final choice.
		dialog.setVisible(true);
		Color color = chosen[0] ? ColorUtil.setAlpha(chooser.getColor(), alphaPanel.getAlpha()) : null;
		if (color != null) {
			String colorCode = ImageUtils.toHtmlColor(color);
			textField.setText(colorCode);
			// The background drops alpha so the field shows the opaque color, while the text holds
			// the full code from toHtmlColor.
			textField.setBackground(ColorUtil.removeAlpha(color));
		}
	}
}
