/*
 * Offers controls for a shadow's distance, direction, colour, transparency, blur and inner mode,
 * and copies each changed value into a ShadowOp. Distance, direction and colour stay text.
 * Transparency is turned into an opacity, and the two check boxes become booleans.
 */
package com.quabelix.decoration.filter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Draw a shadow behind the image
 * User interface for the shadow filter. 
 */
public class ShadowFilter extends AbstractImageFilter {

	public ShadowFilter() {
		super(new ShadowOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel distancePanel = ParameterPanelFactory.createNumberPanel("Distance", this);
		JPanel directionPanel = ParameterPanelFactory.createDirectionPanel("Direction", this);
		JPanel transparencyPanel = ParameterPanelFactory.createPercentPanel("Transparency", this);
		JPanel colorPanel = ParameterPanelFactory.createColorPanel("Color", this, true);
		JComponent noBlurPanel = ParameterPanelFactory.createCheckPanel("NoBlur", this);
		JComponent innerShadowPanel = ParameterPanelFactory.createCheckPanel("InnerShadow", this);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(distancePanel);
		panel.add(directionPanel);
		panel.add(colorPanel);
		panel.add(transparencyPanel);
		panel.add(noBlurPanel);
		panel.add(innerShadowPanel);
		return panel;
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		ShadowOp filter = (ShadowOp) getFilter();
		if (key.equals("Distance")) {
			filter.setSize(value);
		} else if (key.equals("Transparency")) {
			// The transparency percentage is inverted into an opacity: 30 becomes 1 - 0.3 = 0.7.
			// Text that is not an integer throws NumberFormatException.
			filter.setOpacity(1f - (Integer.parseInt(value)/100f));
		} else if (key.equals("Direction")) {
			filter.setOrientation(value);
		} else if (key.equals("Color")) {
			filter.setColor(value);
		} else if (key.equals("NoBlur")) {
			// Putting the literal first makes a null value read as false. Any text other than
			// "true" is also false.
			filter.setNoBlur("true".equals(value));
		} else if (key.equals("InnerShadow")) {
			filter.setInnerShadow("true".equals(value));
		} 
	}

}
