/*
 * Swing settings panel for ResampleConstraintOp that resizes an image only when the chosen side
 * breaks a Min, Set or Max rule. getUserInterface builds side and rule radio groups, a size field
 * and a method choice, and setParam stores each value in the op's attribute map, which the op
 * reads on every run.
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class ResampleConstraintFilter extends AbstractImageFilter {

    /**
     * The op compares the Side and Constraint values with these exact names, so changing them
     * would stop any resize rule from matching.
     */
    private static final String[] SIDES = {"Width", "Height"};
    private static final String[] CONSTRAINTS = {"Min", "Set", "Max"};

    public ResampleConstraintFilter() {
        super(new ResampleConstraintOp());
    }

    @Override
    public JPanel getUserInterface() {
        JPanel sidePanel = ParameterPanelFactory.createRadioPanel("Side", this, SIDES);
        JPanel constraintPanel = ParameterPanelFactory.createRadioPanel("Constraint", this, CONSTRAINTS);
        JPanel sizePanel = ParameterPanelFactory.createNumberPanel("Size", this);
        JPanel methodPanel = ParameterPanelFactory.createChoicePanel("Method", this, ResampleFilter.METHODS);

        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(4));
        panel.add(sidePanel);
        panel.add(constraintPanel);
        panel.add(sizePanel);
        panel.add(methodPanel);
        return panel;
    }

    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        ResampleConstraintOp resampleOp = (ResampleConstraintOp) getFilter();
        if (key.equals("Side") || key.equals("Constraint") || key.equals("Size")) {
            // Stored as the raw strings; the Size string is parsed against the chosen side's
            // length only when the op runs.
            resampleOp.putAttribute(key, value);
        } else if (key.equals("Method")) {
            int methodIndex = Integer.parseInt(value);
            // The method choice is stored by name, which ResampleOp turns into a resampling
            // filter.
            resampleOp.putAttribute(key, ResampleFilter.METHODS[methodIndex]);
        }
    }
}
