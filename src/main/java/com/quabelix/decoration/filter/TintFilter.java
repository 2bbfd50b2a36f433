/*
 * Tint filter user interface: a color panel and a percent panel feed setParam, which converts each
 * value and stores it on a DelegateOp whose operation is named "Tint".
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter changing the color of the image
 *
 * Filter that tints the image with the specified color and opacity (0-100%).
 */
public class TintFilter extends AbstractImageFilter {

    public TintFilter() {
        super(new DelegateOp());
        ((DelegateOp) getFilter()).setOperationName("Tint");
    }

    @Override
    public JPanel getUserInterface() {
        JPanel colorParam = ParameterPanelFactory.createColorPanel("Color", this, false);
        JPanel opacityParam = ParameterPanelFactory.createPercentPanel("Opacity", this);
        JPanel tintPanel = new JPanel();
        tintPanel.setLayout(new VerticalLayout(5));
        tintPanel.add(colorParam);
        tintPanel.add(opacityParam);
        return tintPanel;
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        DelegateOp tintFilter = (DelegateOp) getFilter();
        if (name.equals("Opacity")) {
            // Opacity arrives as a whole-number percent and is stored as a fraction, so "50"
            // becomes 0.5f; a non-integer string makes parseInt throw.
            tintFilter.putAttribute(name, Integer.parseInt(value) / 100f);
        } else if (name.equals("Color")) {
            // The color string is converted to a color object before being stored.
            tintFilter.putAttribute(name, ColorUtils.stringToColor(value));
        }
    }
}
