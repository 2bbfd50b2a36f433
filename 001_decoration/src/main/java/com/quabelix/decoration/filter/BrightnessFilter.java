package com.quabelix.decoration.filter;

import com.quabelix.util.StringUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class BrightnessFilter extends AbstractImageFilter {

	public BrightnessFilter() {
		super(new DelegateOp());
		DelegateOp op = (DelegateOp) getFilter();
		op.setOperationName("RescaleColor");
	}

	@Override
	public JPanel getUserInterface() {	
		JPanel brightnessPanel = ParameterPanelFactory.createPercentPanel(
				"Brightness", this, 300);
		JPanel redPanel = ParameterPanelFactory.createNumberPanel("OffsetRed",
				this, -255, 255, false);
		JPanel greenPanel = ParameterPanelFactory.createNumberPanel(
				"OffsetGreen", this, -255, 255, false);
		JPanel bluePanel = ParameterPanelFactory.createNumberPanel(
				"OffsetBlue", this, -255, 255, false);
		
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(brightnessPanel);
		panel.add(redPanel);
		panel.add(greenPanel);
		panel.add(bluePanel);
		return panel;
	}

	@Override
	public void setParam(String paramName, String value) {
		super.setParam(paramName, value);
		DelegateOp op = (DelegateOp) getFilter();
		if (paramName.equals("Brightness") && !"".equals(value)) {
			op.putAttribute(paramName, Float.parseFloat(value) / 100.0F);
		} else if (StringUtils.equalsAny(paramName, "OffsetRed", "OffsetGreen",
				"OffsetBlue")) {
			op.putAttribute(paramName, Integer.valueOf(value));
		}
	}

}
