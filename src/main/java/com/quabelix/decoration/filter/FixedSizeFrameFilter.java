/*
 * Offers width, height, colour and crop controls, and forwards each parameter to the
 * FixedSizeFrameOp built in the constructor after the superclass stores it. Width and Height are
 * parsed as integers. Color is passed as its raw string. CropIfTooLarge goes through
 * Boolean.parseBoolean, so any value other than a case-insensitive "true" means false.
 * Transparency is judged only from the stored Color value.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.ColorUtils;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter for creating an image of fixed size if possible
 */
public class FixedSizeFrameFilter extends AbstractImageFilter {

  public FixedSizeFrameFilter() {
    super(new FixedSizeFrameOp());
  }

  @Override
  public JPanel getUserInterface() {
    JPanel widthPanel = ParameterPanelFactory.createNumberPanel("Width", this, 2, 8000, false);
    JPanel heightPanel = ParameterPanelFactory.createNumberPanel("Height", this, 2, 8000, false);
    JPanel colorPanel = ParameterPanelFactory.createColorPanel("Color", this, true);
    JComponent cropPanel = ParameterPanelFactory.createCheckPanel("CropIfTooLarge", this);
    JPanel layoutPanel = new JPanel();
    layoutPanel.setLayout(new VerticalLayout(5));
    layoutPanel.add(widthPanel);
    layoutPanel.add(heightPanel);
    layoutPanel.add(colorPanel);
    layoutPanel.add(cropPanel);
    return layoutPanel;
  }

  @Override
  public void setParam(String name, String value) {
    super.setParam(name, value);
    FixedSizeFrameOp filter = (FixedSizeFrameOp) getFilter();
    if (name.equals("Width")) {
      filter.setWidth(Integer.parseInt(value));
    } else if (name.equals("Height")) {
      filter.setHeight(Integer.parseInt(value));
    } else if (name.equals("Color")) {
      filter.setPaint(value);
    } else if (name.equals("CropIfTooLarge")) {
      filter.setCropIfTooLarge(Boolean.parseBoolean(value));
    }
  }
  
  @Override
  public boolean isTransparent() {
    return ColorUtils.isTransparent(getParams().get("Color"));
  }  
}
