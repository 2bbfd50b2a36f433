/*
 * Exposes ButtonOp as a configurable filter: the panel built here edits Type, Thickness, Color,
 * Transparency, SoftEdge and Invert. Each change arrives in setParam, which stores it through the
 * base class and then pushes the parsed value into the ButtonOp returned by getFilter().
 */
package com.quabelix.decoration.filter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to create/simulate a button on the image
 *
 * Filter to give a 3D button border around the image
 */
public class ButtonFilter extends AbstractImageFilter {

	/**
	 * Choice labels whose positions are the type codes ButtonOp draws, from 0 for a raised 3D
	 * rectangle to 4 for rounded corners, so reordering them changes what a saved Type index
	 * means.
	 */
	private static final String[] TYPES = { "Button Raised", "Button Lowered", "Rectangle", "Ellipse", "Round Corners" };

	public ButtonFilter() {
		super(new ButtonOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel thicknessPanel = ParameterPanelFactory.createNumberPanel("Thickness", this);
		JPanel colorPanel = ParameterPanelFactory.createColorPanel("Color", this, true);
		JPanel transparencyPanel = ParameterPanelFactory.createPercentPanel("Transparency", this);
		JComponent softEdgePanel = ParameterPanelFactory.createCheckPanel("SoftEdge", this);
		JPanel typePanel = ParameterPanelFactory.createChoicePanel("Type", this, TYPES);
		JComponent invertPanel = ParameterPanelFactory.createCheckPanel("Invert", this);

		JPanel root = new JPanel();
		root.setLayout(new VerticalLayout(5));
		root.add(typePanel);
		root.add(thicknessPanel);
		root.add(colorPanel);
		root.add(transparencyPanel);
		root.add(softEdgePanel);
		root.add(invertPanel);
		
		return root;
	}
	
	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		ButtonOp buttonOp = (ButtonOp) getFilter();
		if (name.equals("Type")) {
			buttonOp.setType(Integer.parseInt(value));
		} else if (name.equals("Transparency")) {
			// Transparency is a whole percent turned into opacity, e.g. 30 gives 1 - 0.30 = 0.70;
			// a value that is not an integer throws NumberFormatException.
			buttonOp.setOpacity(1f - Integer.parseInt(value)/100f);
		} else if (name.equals("Color")) {
			buttonOp.setColor(value);
		} else if (name.equals("Thickness")) {
			buttonOp.setThickness(value);
		} else if (name.equals("SoftEdge")) {
			buttonOp.setSoftEdge(Boolean.parseBoolean(value));
		} else if (name.equals("Invert")) {
			buttonOp.setInvert(Boolean.parseBoolean(value));
		} else if (name.equals("Raised")) {
			// Raised parameter: raised or lowered button
			buttonOp.setRaised(Boolean.parseBoolean(value));
			// Raised is rewritten as Type: true stores "0" and false stores "1", and the Raised
			// entry is dropped from getParams(); calling super.setParam stores Type without
			// running this dispatch again.
			getParams().remove(name);
			super.setParam("Type", Boolean.parseBoolean(value) ? "0" : "1");
		}
	}
}
