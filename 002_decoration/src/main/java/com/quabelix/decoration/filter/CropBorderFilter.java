package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Crop the image border
 */
public class CropBorderFilter extends AbstractImageFilter {

	public CropBorderFilter() {
		super(new CropBorderOp());
	}

	/**
	 * Return a panel with the different crop parameters
	 */
	@Override
	public JPanel getUserInterface() {
		JPanel topPanel = ParameterPanelFactory.createIntegerPanel("Top", this);
		JPanel bottomPanel = ParameterPanelFactory.createIntegerPanel("Bottom", this);
		JPanel leftPanel = ParameterPanelFactory.createIntegerPanel("Left", this);
		JPanel rightPanel = ParameterPanelFactory.createIntegerPanel("Right", this);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout(5));
		mainPanel.add(topPanel);
		mainPanel.add(bottomPanel);
		mainPanel.add(leftPanel);
		mainPanel.add(rightPanel);
		return mainPanel;
	}

	/**
	 * Set the parameter
	 * 
	 * @param name
	 *            parameter name
	 * @param value
	 *            the parameter value
	 */
	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		CropBorderOp filter = (CropBorderOp) getFilter();
		if (name.equals("Top") || name.equals("Bottom") || name.equals("Left") || name.equals("Right")) {
			filter.setMargin(name, value);
		}
	}
}
