/*
 * Deprecated filter that drives a PainterBorderOp set to the "Gradient" painter. It feeds the op
 * colours, positions, direction and thickness from string parameters. setParam lets the superclass
 * store each value and then converts it: colours through ColorUtils.stringToColor, positions from
 * percent to a fraction, direction as the raw string, and thickness as text for the op to parse.
 * Attributes are stored under the parameter name itself.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

@Deprecated
/**
 * Add border as gradient
 */
public class GradientBorderFilter extends AbstractImageFilter {

	/**
	 * Constructor
	 */
  public GradientBorderFilter() {
    super(new PainterBorderOp());
    PainterBorderOp painterOp = (PainterBorderOp) getFilter();
    // The painter is fixed at construction; the parameters only change its attributes.
    painterOp.setPainterName("Gradient");
  }

	/**
	 * Interface for user interaction
	 */
  @Override
  public JPanel getUserInterface() {
    JPanel startColorPanel = ParameterPanelFactory.createColorPanel("StartColor", this, false);
    JPanel endColorPanel = ParameterPanelFactory.createColorPanel("EndColor", this, false);
    JPanel directionPanel = ParameterPanelFactory.createDirectionPanel("Direction", this);
    JPanel thicknessPanel = ParameterPanelFactory.createNumberPanel("Thickness", this, -1000, 8000, true);
    JPanel layoutPanel = new JPanel();
    layoutPanel.setLayout(new VerticalLayout(5));
    layoutPanel.add(startColorPanel);
    layoutPanel.add(endColorPanel);
    layoutPanel.add(directionPanel);
    layoutPanel.add(thicknessPanel);
    return layoutPanel;
  }

	/**
	 * Set parameter value
	 * @param name parameter name
	 * @param value the value
	 */
  @Override
  public void setParam(String name, String value) {
    super.setParam(name, value);
    PainterBorderOp filter = (PainterBorderOp) getFilter();
    if (name.equals("Thickness")) {
      filter.setThickness(value);
    } else if (name.equals("StartColor") || name.equals("EndColor")) {
      filter.putAttribute(name, ColorUtils.stringToColor(value));
    } else if (name.equals("StartPosition") || name.equals("EndPosition")) {
      // getUserInterface builds no panel for the positions, yet they are still accepted here.
      // Float division turns "35" into 0.35f.
      filter.putAttribute(name, Integer.parseInt(value) / 100f);
    } else if (name.equals("Direction")) {
      filter.putAttribute(name, value);
    }
  }

  @Override
  public boolean isTransparent() {
    // One transparent end colour is enough to make the whole filter count as transparent.
    if (ColorUtils.isTransparent(getParams().get("StartColor"))
            || ColorUtils.isTransparent(getParams().get("EndColor"))) {
      return true;
    }
    return false;
  }

}
