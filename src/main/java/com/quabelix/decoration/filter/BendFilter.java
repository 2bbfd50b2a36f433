/*
 * Wraps a BendOp: the panel edits a compass side and a percentage, and setParam forwards both to
 * the op.
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * A filter to bend an image
 */
public class BendFilter extends AbstractImageFilter {

	public BendFilter() {
		super(new BendOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel sidePanel = ParameterPanelFactory.createDirectionPanel("Side",
				this);
		JPanel percentPanel = ParameterPanelFactory.createPercentPanel(
				"Percentage", this);
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(sidePanel);
		panel.add(percentPanel);
		return panel;
	}

	@Override
	public void setParam(String paramName, String value) {
		super.setParam(paramName, value);
		BendOp op = (BendOp) getFilter();
		if (paramName.equals("Side")) {
			op.setSide(value);
		} else if (paramName.equals("Percentage")) {
			// The integer percentage is divided as a float, so 75 gives a scale of 0.75; empty or
			// non-integer text makes parseInt throw.
			op.setScale((float) Integer.parseInt(value) / 100);
		}
	}

}
