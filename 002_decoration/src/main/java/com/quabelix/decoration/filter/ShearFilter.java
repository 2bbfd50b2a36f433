package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the shear filter. 
 */
public class ShearFilter extends AbstractImageFilter {
 
	public ShearFilter() {
		super(new DelegateOp());
		DelegateOp delegateOp = (DelegateOp) getFilter();
		delegateOp.setOperationName("Shear");
	}
	
    public JPanel getUserInterface() {
        JPanel shearX = ParameterPanelFactory.createSliderPanel("ShearX", this, 250);
        JPanel shearY = ParameterPanelFactory.createSliderPanel("ShearY", this, 250);

        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));
        panel.add(shearX);
        panel.add(shearY);
        return panel;
    }

    public void setParam(String name, String value) {
    	super.setParam(name, value);
    	DelegateOp delegateOp = (DelegateOp) getFilter();
        if (name.equals("ShearX")) {
        	delegateOp.setParameter(name, Double.parseDouble(value) / 100);
        } else if (name.equals("ShearY")) {
        	delegateOp.setParameter(name, Double.parseDouble(value) / 100);
        }
    }
}
