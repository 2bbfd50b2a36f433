/*
 * Exposes a MirrorOp reflection effect as four user parameters and builds a vertical panel with
 * one control each. setParam keeps the raw string through the superclass, then converts it into
 * the op's units.
 */
package com.quabelix.decoration.filter;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The MirrorFilter add an empty space blank at the bottom for the mirror effect
 * Apply a mirror effect on the image
 */
public class MirrorFilter extends AbstractImageFilter {

	public MirrorFilter() {
		super(new MirrorOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel distancePanel = ParameterPanelFactory.createNumberPanel("Distance", this);
		JPanel transparencyPanel = ParameterPanelFactory.createPercentPanel("Transparency", this);
		JPanel lengthPanel = ParameterPanelFactory.createPercentPanel("Length", this);
		JPanel blurPanel = ParameterPanelFactory.createNumberPanel("Blur", this, 0, 10, false);
		// Now create the UI
		JPanel ui = new JPanel();
		LayoutManager layout = new VerticalLayout(5);
		ui.setLayout(layout);
		ui.add(distancePanel);
		ui.add(transparencyPanel);
		ui.add(lengthPanel);
		ui.add(blurPanel);
		return ui;
	}

	@Override
	public void setParam(String parameter, String value) {
		super.setParam(parameter, value);
		MirrorOp filter = (MirrorOp) getFilter();
		if (parameter.equals("Distance")) {
			// Passed on as the raw string; MirrorOp resolves it against the source height when
			// drawing and when sizing the output.
			filter.setDistance(value);
		} else if (parameter.equals("Transparency")) {
			// The UI edits transparency, while the op takes opacity: "30" becomes 0.7.
			filter.setOpacity(1 - (float) Integer.parseInt(value) / 100);
		} else if (parameter.equals("Length")) {
			// Fraction of the source height that the reflection adds, e.g. "50" gives 0.5.
			filter.setLength((float) Integer.parseInt(value) / 100);
		} else if (parameter.equals("Blur")) {
			filter.setBlur(Integer.parseInt(value));
		}
	}

}
