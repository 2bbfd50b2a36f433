/*
 * Crops the image to a rounded rectangle by configuring a ShapeOp with shape "RoundRectangle" and
 * combine mode "Crop". It offers two numeric arc controls and an ArcMinSize check box, whose
 * values go to the op unchanged as text attributes.
 */
package com.quabelix.decoration.filter;

import com.quabelix.util.StringUtils;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to crop the image to a round rectangle
 * User interface for the round crop filter. 
 */
public class RoundCropFilter extends AbstractImageFilter {

	public RoundCropFilter() {
		super(new ShapeOp());
		((ShapeOp)getFilter()).setShape("RoundRectangle");
		((ShapeOp)getFilter()).setCombine("Crop");
	}

	@Override
	public JPanel getUserInterface() {
		JPanel arcWidthPanel = ParameterPanelFactory.createNumberPanel("ArcWidth", this);
		JPanel arcHeightPanel = ParameterPanelFactory.createNumberPanel("ArcHeight", this);
		JComponent arcMinSizePanel = ParameterPanelFactory.createCheckPanel("ArcMinSize", this);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(arcWidthPanel);
		panel.add(arcHeightPanel);
		panel.add(arcMinSizePanel);
		return panel;
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		ShapeOp filter = (ShapeOp) getFilter();
		// Only these three keys are forwarded. Values stay strings, so any parsing happens inside
		// ShapeOp.
		if (StringUtils.equalsAny(key, "ArcWidth", "ArcHeight", "ArcMinSize")) {
			filter.putAttribute(key, value);
		} 
	}

}
