package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the rotate filter. 
 */
public class RotateFilter extends AbstractImageFilter {
 
	public RotateFilter() {
		super(new DelegateOp());
		DelegateOp delegateOp = (DelegateOp) getFilter();
		delegateOp.setOperationName("Rotate");
	}
	
    public JPanel getUserInterface() {
        JPanel angle = ParameterPanelFactory.createIntegerPanel("Angle", this);
        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));
        panel.add(angle);
        return panel;
    }

    public void setParam(String name, String value) {
    	super.setParam(name, value);
    	DelegateOp delegateOp = (DelegateOp) getFilter();
        if (name.equals("Angle")) {
        	delegateOp.setParameter(name, Integer.parseInt(value));
        }
    }
}
