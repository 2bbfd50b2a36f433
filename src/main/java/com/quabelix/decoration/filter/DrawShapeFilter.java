/*
 * Builds the settings panel for a ShapeOp and forwards each parameter to it, turning stored choice
 * indices into shape and combine names.
 */
package com.quabelix.decoration.filter;

import com.quabelix.util.StringUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * A filter that draws shapes
 *
 */
public class DrawShapeFilter extends AbstractImageFilter {

	private final static String[] SHAPES = new String[] { "Rectangle", "Ellipse", "Arrow" };
	private final static String[] COMBINE_TYPES = new String[] { "Over", "Crop", "CropInside" };

	public DrawShapeFilter() {
		super(new ShapeOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel shape = ParameterPanelFactory.createChoicePanel("Shape", this, SHAPES);
		JPanel width = ParameterPanelFactory.createNumberPanel("Width", this);
		JPanel height = ParameterPanelFactory.createNumberPanel("Height", this);
		JPanel color = ParameterPanelFactory.createColorPanel("Color", this, true);
		JPanel combine = ParameterPanelFactory.createChoicePanel("Combine", this, COMBINE_TYPES);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(shape);
		panel.add(width);
		panel.add(height);
		panel.add(color);
		panel.add(combine);
		return panel;
	}

	@Override
	public void setParam(String name, String value) {
		// The base class stores the raw string first, then it is mirrored onto the op.
		super.setParam(name, value);
		ShapeOp op = (ShapeOp) getFilter();
		if (StringUtils.equalsAny(name, new String[] { "Width", "Height" })) {
			// Width and Height reach the op as unparsed strings.
			op.putAttribute(name, value);
		} else if (name.equals("Shape")) {
			// Shape and Combine hold indices into SHAPES and COMBINE_TYPES, so "2" selects "Arrow"
			// or "CropInside"; a non-numeric value or an index outside 0 to 2 throws.
			int index = Integer.parseInt(value);
			op.setShape(SHAPES[index]);
		} else if (name.equals("Color")) {
			op.setColor(value);
		} else if (name.equals("Combine")) {
			int index = Integer.parseInt(value);
			op.setCombine(COMBINE_TYPES[index]);
		}
	}

}
