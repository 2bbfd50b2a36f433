/*
 * Shear filter user interface: two angle panels feed setParam, which converts each shear angle
 * from degrees to radians and stores it on a DelegateOp whose operation is named "Shear".
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Shear filter
 *
 * User interface for the shear filter. 
 */
public class ShearFilter extends AbstractImageFilter {

    public ShearFilter() {
        super(new DelegateOp());
        ((DelegateOp) getFilter()).setOperationName("Shear");
    }

    @Override
    public JPanel getUserInterface() {
        JPanel shearXParam = ParameterPanelFactory.createAnglePanel("ShearX", this);
        JPanel shearYParam = ParameterPanelFactory.createAnglePanel("ShearY", this);
        JPanel shearPanel = new JPanel();
        shearPanel.setLayout(new VerticalLayout(5));
        shearPanel.add(shearXParam);
        shearPanel.add(shearYParam);
        return shearPanel;
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        DelegateOp shearFilter = (DelegateOp) getFilter();
        if (name.equals("ShearX")) {
            // The value must parse as a whole number of degrees, so 45 becomes about 0.785
            // radians; other parameter names go only to super.setParam.
            shearFilter.putAttribute(name, Math.toRadians(Integer.parseInt(value)));
        } else if (name.equals("ShearY")) {
            shearFilter.putAttribute(name, Math.toRadians(Integer.parseInt(value)));
        }
    }
}
