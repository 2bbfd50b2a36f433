package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import java.awt.Color;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class PlainBorderFilter extends AbstractImageFilter {

	public PlainBorderFilter() {
		super(new PainterBorderOp());
		((PainterBorderOp) getFilter()).setPainterName("Plain");
	}

	@Override
	public JPanel getUserInterface() {
		JPanel colorPanel = ParameterPanelFactory.createColorPanel("Color", this);
		JPanel thicknessPanel = ParameterPanelFactory.createIntegerPanel("Thickness", this);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout(5));
		mainPanel.add(colorPanel);
		mainPanel.add(thicknessPanel);
		return mainPanel;
	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		PainterBorderOp op = (PainterBorderOp) getFilter();
		if (name.equals("Thickness")) {
			op.setThickness(value);
		} else if (name.equals("Color")) {
			// Transparent color
			String colorCode = value;
			Color color = ImageUtils.parseColor(colorCode, true);
			op.putOption(name, color);
		}
	}
}
