package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import java.awt.Color;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Add border as gradient
 */
public class GradientBorderFilter extends AbstractImageFilter {

	/**
	 * Constructor
	 */
	public GradientBorderFilter() {
		super(new PainterBorderOp());
		((PainterBorderOp) getFilter()).setPainterName("Gradient");
	}

	/**
	 * Interface for user interaction
	 */
	@Override
	public JPanel getUserInterface() {
		JPanel startColor = ParameterPanelFactory.createColorPanel("StartColor", this);
		JPanel endColor = ParameterPanelFactory.createColorPanel("EndColor", this);
		JPanel direction = ParameterPanelFactory.createDirectionPanel("Direction", this);
		JPanel thickness = ParameterPanelFactory.createIntegerPanel("Thickness", this);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout(5));
		mainPanel.add(startColor);
		mainPanel.add(endColor);
		mainPanel.add(direction);
		mainPanel.add(thickness);
		return mainPanel;
	}

	/**
	 * Set parameter value
	 * @param name parameter name
	 * @param value the value
	 */
	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		PainterBorderOp filter = (PainterBorderOp) getFilter();
		if (name.equals("Thickness")) {
			filter.setThickness(value);
		} else if (name.equals("StartColor") || name.equals("EndColor")) {
			Color color = ImageUtils.parseColor(value, true);
			filter.putOption(name, color);
		} else if (name.equals("StartPosition") || name.equals("EndPosition")) {
			float position = Integer.parseInt(value) / 100f;
			filter.putOption(name, position);
		} else if (name.equals("Direction")) {
			filter.putOption(name, value);
		}
	}
}
