package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the rescale filter. 
 */
public class RescaleFilter extends AbstractImageFilter {
 
	public RescaleFilter() {
		super(new DelegateOp());
		DelegateOp delegateOp = (DelegateOp) getFilter();
		delegateOp.setOperationName("Rescale");
	}
	
    public JPanel getUserInterface() {
        JPanel factorRed = ParameterPanelFactory.createNumberPanel("FactorRed", this, -20f, 20f, false);
        JPanel factorBlue = ParameterPanelFactory.createNumberPanel("FactorBlue", this, -20f, 20f, false);
        JPanel factorGreen = ParameterPanelFactory.createNumberPanel("FactorGreen", this, -20f, 20f, false);
        JPanel offsetRed = ParameterPanelFactory.createNumberPanel("OffsetRed", this, -255, 255, false);
        JPanel offsetBlue = ParameterPanelFactory.createNumberPanel("OffsetBlue", this, -255, 255, false);
        JPanel offsetGreen = ParameterPanelFactory.createNumberPanel("OffsetGreen", this, -255, 255, false);

        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));

        panel.add(factorRed);
        panel.add(factorBlue);
        panel.add(factorGreen);
        panel.add(offsetRed);
        panel.add(offsetBlue);
        panel.add(offsetGreen);
        return panel;
    }

    public void setParam(String name, String value) {
    	super.setParam(name, value);
    	DelegateOp delegateOp = (DelegateOp) getFilter();
        if (name.equals("FactorRed")) {
        	delegateOp.setParameter("FactorRed", new Float(value));
        } else if (name.equals("FactorBlue")) {
        	delegateOp.setParameter("FactorBlue", new Float(value));
        } else if (name.equals("FactorGreen")) {
        	delegateOp.setParameter("FactorGreen", new Float(value));
        } else if (name.equals("OffsetRed")) {
        	delegateOp.setParameter("OffsetRed", new Integer(value));
        } else if (name.equals("OffsetBlue")) {
        	delegateOp.setParameter("OffsetBlue", new Integer(value));
        } else if (name.equals("OffsetGreen")) {
        	delegateOp.setParameter("OffsetGreen", new Integer(value));
        }
    }
}
