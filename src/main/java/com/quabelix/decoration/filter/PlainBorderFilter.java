/*
 * Draws a plain border by running a PainterBorderOp set to the "Plain" painter. The UI edits a
 * colour, with a gradient button, and a thickness that can be in pixels, % or ‰. setParam saves
 * each value and then forwards it: Thickness goes to the op's thickness and Color becomes an op
 * attribute. Transparency depends only on the stored colour string.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to draw a simple plain border around the image
 */
public class PlainBorderFilter extends AbstractImageFilter {

    public PlainBorderFilter() {
        super(new PainterBorderOp());
        ((PainterBorderOp) getFilter()).setPainterName("Plain");
    }

    @Override
    public JPanel getUserInterface() {
        JPanel colorPanel = ParameterPanelFactory.createColorPanel("Color", this, true);
        // The lower bound of -1000 allows negative thickness values.
        JPanel thicknessPanel = ParameterPanelFactory.createNumberPanel("Thickness", this, -1000, 8000, true);

        JPanel ui = new JPanel();
        ui.setLayout(new VerticalLayout(5));
        ui.add(colorPanel);
        ui.add(thicknessPanel);
        return ui;
    }

    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        PainterBorderOp op = (PainterBorderOp) getFilter();
        if (key.equals("Thickness")) {
            op.setThickness(value);
        } else if (key.equals("Color")) {
            op.putAttribute(key, value);
        }
    }

    @Override
    public boolean isTransparent() {
        return ColorUtils.isTransparent(getParams().get("Color"));
    }
}
