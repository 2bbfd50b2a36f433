package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the round crop filter. 
 */
public class RoundCropFilter extends AbstractImageFilter {
 
	public RoundCropFilter() {
		super(new ShapeOp());
		ShapeOp shapeOp = (ShapeOp) getFilter();
		shapeOp.setShape("RoundRectangle");
	}
	
    public JPanel getUserInterface() {
        JPanel arcWidth = ParameterPanelFactory.createPercentPanel("ArcWidth", this);
        JPanel arcHeight = ParameterPanelFactory.createPercentPanel("ArcHeight", this);
                
        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));
        panel.add(arcWidth);
        panel.add(arcHeight);
        return panel;
    }

    public void setParam(String name, String value) {
    	super.setParam(name, value);
    	ShapeOp crop = (ShapeOp) getFilter();
        if (name.equals("ArcWidth") || name.equals("ArcHeight")) {
        	crop.putProperty(name, value);
        }
    }
}
