/*
 * Swing settings panel for ResampleOp with target width and height, an aspect ratio flag and a
 * resampling method. setParam stores each value in the op's attribute map, turning the flag into a
 * Boolean and the method index into its name.
 */
package com.quabelix.decoration.filter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class ResampleFilter extends AbstractImageFilter {

    /**
     * Shared with ResampleConstraintFilter; each name must match a ResampleFilters factory that
     * ResampleOp looks up by name, and the list order gives the choice index.
     */
    final static String[] METHODS = {"Lanczos3", "Mitchell", "Bell", "Triangle", "Hermite", "BSpline", "Box",
        "BiCubic", "BiCubicHighFreqResponse"};

    public ResampleFilter() {
        super(new ResampleOp());
    }

    @Override
    public JPanel getUserInterface() {
        JPanel widthPanel = ParameterPanelFactory.createNumberPanel("Width", this);
        JPanel heightPanel = ParameterPanelFactory.createNumberPanel("Height", this);
        JComponent keepAspect = ParameterPanelFactory.createCheckPanel("KeepAspectRatio", this);
        JPanel methodPanel = ParameterPanelFactory.createChoicePanel("Method", this, METHODS);

        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(4));
        panel.add(widthPanel);
        panel.add(heightPanel);
        panel.add(keepAspect);
        panel.add(methodPanel);
        return panel;
    }

    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        ResampleOp resampleOp = (ResampleOp) getFilter();
        if (key.equals("KeepAspectRatio")) {
            // Stored as a Boolean because ResampleOp unboxes this attribute directly.
            resampleOp.putAttribute(key, "true".equals(value));
        } else if (key.equals("Width") || key.equals("Height")) {
            resampleOp.putAttribute(key, value);
        } else if (key.equals("Method")) {
            int methodIndex = Integer.parseInt(value);
            resampleOp.putAttribute(key, METHODS[methodIndex]);
        }
    }
}
