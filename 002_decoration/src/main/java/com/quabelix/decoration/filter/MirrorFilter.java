package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Apply a mirror effect on the image
 */
public class MirrorFilter extends AbstractImageFilter {
	public MirrorFilter() {
		super(new MirrorOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel distancePanel = ParameterPanelFactory.createIntegerPanel("Distance", this);
		JPanel transparencyPanel = ParameterPanelFactory.createPercentPanel("Transparency", this);
		JPanel lengthPanel = ParameterPanelFactory.createPercentPanel("Length", this);
		JPanel blurPanel = ParameterPanelFactory.createNumberPanel("Blur", this, 0, 10, false);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(distancePanel);
		panel.add(transparencyPanel);
		panel.add(lengthPanel);
		panel.add(blurPanel);
		return panel;
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		MirrorOp filter = (MirrorOp) getFilter();
		if (key.equals("Distance")) {
			filter.setDistance(value);
		} else if (key.equals("Transparency")) {
			filter.setOpacity((1.0f - (Integer.parseInt(value) / 100f)));
		} else if (key.equals("Length")) {
			filter.setLength(Integer.parseInt(value) / 100f);
		} else if (key.equals("Blur")) {
			filter.setBlur(Integer.parseInt(value));
		}
	}
}
