/*
 * Wraps a delegate operation named Zoom as an image filter and turns the percentage values from
 * its settings panel into scale ratios on that delegate.
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to zoom an image.
 */
public class ZoomFilter extends AbstractImageFilter {

	public ZoomFilter() {
		super(new DelegateOp());
		((DelegateOp) getFilter()).setOperationName("Zoom");
	}

	@Override
	public JPanel getUserInterface() {
        JPanel panel = ParameterPanelFactory.createPercentPanel("Factor", this, 300);
        JPanel uiPanel = new JPanel();
        uiPanel.setLayout(new VerticalLayout(5));
        uiPanel.add(panel);
        return uiPanel;
	}

	@Override
    public void setParam(String name, String value) {
		// The raw value is stored by the superclass first, and only then are the delegate's scale
		// attributes derived from it.
		super.setParam(name, value);
        DelegateOp filter = (DelegateOp) getFilter();
        // Factor sets both axes at once, while FactorX and FactorY set one axis each. A percent
        // becomes a ratio, so "150" gives 1.5. An empty value leaves the delegate attributes
        // unchanged, and a non-numeric one throws NumberFormatException.
        if (name.equals("Factor") && !"".equals(value)) {
            filter.putAttribute("FactorX", Double.parseDouble(value) / 100);
            filter.putAttribute("FactorY", Double.parseDouble(value) / 100);
        } else if (name.equals("FactorX") && !"".equals(value)) {
            filter.putAttribute("FactorX", Double.parseDouble(value) / 100);
        } else if (name.equals("FactorY") && !"".equals(value)) {
            filter.putAttribute("FactorY", Double.parseDouble(value) / 100);
        }
    }
}
