/*
 * Draws a rounded rectangle border on the image through RoundRectangleOp, with controls for arc
 * width, arc height, colour and thickness. Each value goes to the matching setter as text and is
 * converted to pixels or paint only when the op draws, so sizes can follow the image dimensions.
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to draw a round rectangle around the image
 * User interface for the round rectangle filter. 
 */
public class RoundRectangleFilter extends AbstractImageFilter {

	public RoundRectangleFilter() {
		super(new RoundRectangleOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel arcWidthPanel = ParameterPanelFactory.createNumberPanel("ArcWidth", this);
		JPanel arcHeightPanel = ParameterPanelFactory.createNumberPanel("ArcHeight", this);
		JPanel colorPanel = ParameterPanelFactory.createColorPanel("Color", this, true);
		JPanel thicknessPanel = ParameterPanelFactory.createNumberPanel("Thickness", this);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(arcWidthPanel);
		panel.add(arcHeightPanel);
		panel.add(colorPanel);
		panel.add(thicknessPanel);
		return panel;
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		RoundRectangleOp filter = (RoundRectangleOp) getFilter();
		if (key.equals("ArcWidth")) {
			// The String overloads are chosen here. The op also has float and Paint overloads for
			// other callers.
			filter.setArcWidth(value);
		} else if (key.equals("ArcHeight")) {
			filter.setArcHeight(value);
		} else if (key.equals("Thickness")) {
			filter.setThickness(value);
		} else if (key.equals("Color")) {
			filter.setColor(value);
		} 
	}

}
