/*
 * Builds a settings panel with six numeric controls, one factor and one offset for each colour
 * channel, and forwards each changed value to a DelegateOp whose operation name is "Rescale".
 * Values arrive as text through setParam. Factors are converted to Float and offsets to Integer,
 * then stored as attributes under the same keys the panels use.
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Rescale the red, green and blue channels of the image with a factor and an offset
 * User interface for the rescale filter. 
 */
public class RescaleFilter extends AbstractImageFilter {

	public RescaleFilter() {
		// The op is created here, so every later cast of getFilter to DelegateOp depends on this
		// constructor argument.
		super(new DelegateOp());
		((DelegateOp) getFilter()).setOperationName("Rescale");
	}

	@Override
	public JPanel getUserInterface() {
		// The panels limit factors to -4..4 and offsets to -255..255. Each key must match a string
		// tested in setParam exactly.
		JPanel factorRedPanel = ParameterPanelFactory.createNumberPanel("FactorRed", this, -4f, 4f, false);
		JPanel factorGreenPanel = ParameterPanelFactory.createNumberPanel("FactorGreen", this, -4f, 4f, false);
		JPanel factorBluePanel = ParameterPanelFactory.createNumberPanel("FactorBlue", this, -4f, 4f, false);
		JPanel offsetRedPanel = ParameterPanelFactory.createNumberPanel("OffsetRed", this, -255, 255, false);
		JPanel offsetGreenPanel = ParameterPanelFactory.createNumberPanel("OffsetGreen", this, -255, 255, false);
		JPanel offsetBluePanel = ParameterPanelFactory.createNumberPanel("OffsetBlue", this, -255, 255, false);
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(factorRedPanel);
		panel.add(factorGreenPanel);
		panel.add(factorBluePanel);
		panel.add(offsetRedPanel);
		panel.add(offsetGreenPanel);
		panel.add(offsetBluePanel);
		return panel;
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		DelegateOp filter = (DelegateOp) getFilter();
		if (key.equals("FactorRed")) {
			// Float.valueOf throws NumberFormatException on non-numeric text, so the attribute is
			// not stored.
			filter.putAttribute("FactorRed", Float.valueOf(value));
		} else if (key.equals("FactorBlue")) {
			filter.putAttribute("FactorBlue", Float.valueOf(value));
		} else if (key.equals("FactorGreen")) {
			filter.putAttribute("FactorGreen", Float.valueOf(value));
		} else if (key.equals("OffsetRed")) {
			// Offsets go through Integer.valueOf, so fractional text such as "1.5" throws instead
			// of being rounded.
			filter.putAttribute("OffsetRed", Integer.valueOf(value));
		} else if (key.equals("OffsetBlue")) {
			filter.putAttribute("OffsetBlue", Integer.valueOf(value));
		} else if (key.equals("OffsetGreen")) {
			filter.putAttribute("OffsetGreen", Integer.valueOf(value));
		} 
	}

}
