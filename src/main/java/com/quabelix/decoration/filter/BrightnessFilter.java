/*
 * Drives a DelegateOp running RescaleColor: a brightness percentage and three channel offsets from
 * -255 to 255 are forwarded as attributes. A single Offset colour parameter is split into the
 * three channel offsets.
 */
package com.quabelix.decoration.filter;

import java.awt.Color;
import com.quabelix.decoration.component.ImageUtils;
import com.quabelix.util.StringUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Brightness control filter
 */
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
			// The percentage becomes a factor, so 150 is sent as 1.5F; an empty value is recorded
			// but not forwarded.
			op.putAttribute(paramName, Float.parseFloat(value) / 100.0F);
		} else if (StringUtils.equalsAny(paramName, "OffsetRed", "OffsetGreen",
				"OffsetBlue")) {
			// Offsets must be integer text, or Integer.valueOf throws NumberFormatException.
			op.putAttribute(paramName, Integer.valueOf(value));
		} else if (paramName.equals("Offset")) {
			// Offset parameter: one colour whose channels minus 128 are the offsets
			Color offset = ImageUtils.parseColor(value, true);
			// Offset is dropped from the params map so that only the three channel entries remain,
			// and each nested setParam stores and forwards one channel: red 200 gives OffsetRed
			// 72, and red 0 gives -128.
			getParams().remove(paramName);
			setParam("OffsetRed", String.valueOf(offset.getRed() - 128));
			setParam("OffsetGreen", String.valueOf(offset.getGreen() - 128));
			setParam("OffsetBlue", String.valueOf(offset.getBlue() - 128));
		}
	}

}
