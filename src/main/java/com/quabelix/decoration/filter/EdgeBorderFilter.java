/*
 * Exposes an EdgeBorderOp with a panel for thickness, color, offset and a border-only switch,
 * copying each parameter from the base class store onto the op.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * A filter that adds a colored border around the shape of objects on the layer.
 *
 */
public class EdgeBorderFilter extends AbstractImageFilter {

	public EdgeBorderFilter() {
		super(new EdgeBorderOp());
	}

	@Override
	public JPanel getUserInterface() {
		// The panel limits thickness to 0 through 8000 and offset to 0 through 50.
		JPanel thickness = ParameterPanelFactory.createNumberPanel("Thickness", this, 0, 8000, true);
		JPanel color = ParameterPanelFactory.createColorPanel("Color", this, true);
		JPanel offset = ParameterPanelFactory.createNumberPanel("Offset", this, 0, 50, true);
		JComponent borderOnly = ParameterPanelFactory.createCheckPanel("BorderOnly",this);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(thickness);
		panel.add(color);
		panel.add(offset);
		panel.add(borderOnly);
		return panel;
	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		EdgeBorderOp op = (EdgeBorderOp) getFilter();
		// Names other than these four are kept only by the base class.
		if (name.equals("Thickness"))
			op.setThickness(value);
		else if (name.equals("Color"))
			op.setColor(value);
		else if (name.equals("Offset"))
			op.setOffset(value);
		else if (name.equals("BorderOnly"))
			op.setBorderOnly(Boolean.parseBoolean(value));
	}

	@Override
	public boolean isTransparent() {
		// Transparency is judged by ColorUtils from the stored Color string, not from the op.
		return ColorUtils.isTransparent(getParams().get("Color"));
	}

}
