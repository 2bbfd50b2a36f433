package com.quabelix.decoration.filter;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Apply an image over the image
 */
public class ImageOverFilter extends AbstractImageFilter {

	private final static String[] styles = {"Mosaic", "Centered", "Streched"};

	public ImageOverFilter() {
		super(new ImageOverOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel imgPanel = ParameterPanelFactory.createImagePanel("ImageURL", this);
		JPanel paddingPanel = ParameterPanelFactory.createIntegerPanel("Thickness", this);
		JPanel stylePanel = ParameterPanelFactory.createComboPanel("Style", this, styles);
		JComponent chkAbove = ParameterPanelFactory.createCheckBox("Above", this);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(imgPanel);
		panel.add(paddingPanel);
		panel.add(stylePanel);
		panel.add(chkAbove);
		return panel;
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		ImageOverOp filter = (ImageOverOp) getFilter();
		if (key.equals("ImageURL")) {
			if (!value.startsWith("http://") && !value.startsWith("https://") && new File(value).exists()) {
				filter.setUrl(new File(value).toURI().toString());
			} else {
				filter.setUrl(value);
			}
		} else if (key.equals("Thickness")) {
			filter.setThickness(value);
		} else if (key.equals("Style")) {
			int rindex = Integer.parseInt(value);
			filter.setStyle(styles[rindex]);
		} else if (key.equals("Above")) {
			filter.setAbove("true".equals(value));
		} else if (key.equals("Transparency")) {
			filter.setOpacity((1.0f - (Integer.parseInt(value) / 100f)));
		}
	}
}
