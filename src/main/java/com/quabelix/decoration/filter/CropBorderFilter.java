package com.quabelix.decoration.filter;

import com.quabelix.util.StringUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Crop the borders of the image
 *
 * Crop the image border
 */
public class CropBorderFilter extends AbstractImageFilter {
	
    /**
     * The panel names below are the keys that reach setParam and are forwarded to CropBorderOp.
     */
    public CropBorderFilter() {
        super(new CropBorderOp());
    }

	/**
	 * Return a panel with the different crop parameters
	 */
    @Override
    public JPanel getUserInterface() {

        JPanel topPanel = ParameterPanelFactory.createNumberPanel("Top", this);
        JPanel bottomPanel = ParameterPanelFactory.createNumberPanel("Bottom", this);
        JPanel leftPanel = ParameterPanelFactory.createNumberPanel("Left", this);
        JPanel rightPanel = ParameterPanelFactory.createNumberPanel("Right", this);
        
        JPanel root = new JPanel();
        root.setLayout(new VerticalLayout(5));
        root.add(topPanel);
        root.add(bottomPanel);
        root.add(leftPanel);
        root.add(rightPanel);
        
        return root;
    }

	/**
	 * Set the parameter
	 * 
	 * @param name
	 *            parameter name
	 * @param value
	 *            the parameter value
	 */
    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        CropBorderOp cropOp = (CropBorderOp) getFilter();
        // Only the four margin keys are forwarded to the op. Any other key reaches only the
        // superclass.
        if (StringUtils.equalsAny(key, new String[] {"Top", "Bottom", "Left", "Right"})) {
        	cropOp.putAttribute(key, value);
        }
    }
}
