package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import java.awt.Color;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the round rectangle filter. 
 * 
 */
public class RoundRectangleFilter extends AbstractImageFilter {
 
	public RoundRectangleFilter() {
		super(new RoundRectangleOp());
	}
	
    public JPanel getUserInterface() {
        JPanel arcWidth = ParameterPanelFactory.createPercentPanel("ArcWidth", this);
        JPanel arcHeight = ParameterPanelFactory.createPercentPanel("ArcHeight", this);
        JPanel color = ParameterPanelFactory.createColorPanel("Color", this);
        JPanel thickness = ParameterPanelFactory.createIntegerPanel("Thickness", this);
        
        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));

        panel.add(arcWidth);
        panel.add(arcHeight);
        panel.add(color);
        panel.add(thickness);
        return panel;
    }

    public void setParam(String name, String value) {
    	super.setParam(name, value);
    	RoundRectangleOp op = (RoundRectangleOp) getFilter();
        if (name.equals("ArcWidth")) {
        	op.setArcWidth(Integer.parseInt(value) / 100f);
        } else if (name.equals("ArcHeight")) {
        	op.setArcHeight(Integer.parseInt(value) / 100f);
        } else if (name.equals("Thickness")) {
        	op.setThickness(value);
        } else if (name.equals("Color")) {
        	Color color = ImageUtils.parseColor(value, true);        	
        	op.setColor(color);
        }
    }
}
