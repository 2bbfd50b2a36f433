package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the shadow filter. 
 */
public class ShadowFilter extends AbstractImageFilter {
 
	public ShadowFilter() {
		super(new ShadowOp());
	}
	
    public JPanel getUserInterface() {
        JPanel distance = ParameterPanelFactory.createIntegerPanel("Distance", this);
        JPanel direction = ParameterPanelFactory.createDirectionPanel("Direction", this);
        JPanel transparency = ParameterPanelFactory.createPercentPanel("Transparency", this);        
        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));
        panel.add(distance);
        panel.add(direction);
        panel.add(transparency);
        return panel;
    }

    public void setParam(String name, String value) {
    	super.setParam(name, value);
    	ShadowOp op = (ShadowOp) getFilter();
        if (name.equals("Distance")) {
        	op.setSize(value);
        } else if (name.equals("Transparency")) {
        	op.setOpacity(1 - (Integer.parseInt(value) / 100f));
        } else if (name.equals("Direction")) {
        	op.setOrientation(value);
        }
    }
}
