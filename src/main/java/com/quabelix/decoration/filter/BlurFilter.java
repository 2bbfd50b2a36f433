/*
 * Drives a DelegateOp chosen by operation name: GaussianBlur by default, FastBlur when Fast is
 * "true", with the Radius forwarded as an attribute.
 */
package com.quabelix.decoration.filter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Blur filter with two options: gaussian or faster
 */
public class BlurFilter extends AbstractImageFilter {

	public BlurFilter() {
		super(new DelegateOp());
		DelegateOp op = (DelegateOp) getFilter();
		op.setOperationName("GaussianBlur");
	}

	@Override
	public JPanel getUserInterface() {
		JPanel radiusPanel = ParameterPanelFactory.createNumberPanel("Radius",
				this, 0, 20, true);
		JComponent fastPanel = ParameterPanelFactory.createCheckPanel("Fast",
				this);
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(radiusPanel);
		panel.add(fastPanel);
		return panel;
	}

	@Override
	public void setParam(String paramName, String value) {
		super.setParam(paramName, value);
		DelegateOp op = (DelegateOp) getFilter();
		// An empty radius is still stored in the params map by super.setParam but is not forwarded
		// to the op.
		if (paramName.equals("Radius") && !"".equals(value)) {
			op.putAttribute(paramName, value);
		} else if (paramName.equals("Fast")) {
			// Any value other than exactly "true", null included, switches back to GaussianBlur.
			if ("true".equals(value)) {
				op.setOperationName("FastBlur");
			} else {
				op.setOperationName("GaussianBlur");
			}
		}
	}

}
