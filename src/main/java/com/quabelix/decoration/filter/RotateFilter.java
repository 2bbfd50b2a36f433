/*
 * Shows one numeric "Angle" control and stores its value, parsed as an int, as an attribute of a
 * DelegateOp named "Rotate".
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Rotate the image 
 * User interface for the rotate filter. 
 */
public class RotateFilter extends AbstractImageFilter {

	public RotateFilter() {
		super(new DelegateOp());
		((DelegateOp) getFilter()).setOperationName("Rotate");
	}

	@Override
	public JPanel getUserInterface() {
		JPanel angle = ParameterPanelFactory.createNumberPanel("Angle", this);
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(angle);
		return panel;
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		DelegateOp filter = (DelegateOp) getFilter();
		if (key.equals("Angle")) {
			// Integer.parseInt rejects fractional or empty text with NumberFormatException. The
			// int is boxed when it is stored.
			filter.putAttribute(key, Integer.parseInt(value));
		} 
	}

}
