package com.quabelix.decoration.filter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Blur filter with two options: gaussian or faster
 */
public class BlurFilter extends AbstractImageFilter {

   public BlurFilter() {
      super(new DelegateOp());
      DelegateOp dop = (DelegateOp) getFilter();
      dop.setOperationName("GaussianBlur");
   }
   
   @Override
   public JPanel getUserInterface() {
      JPanel radiusPanel = ParameterPanelFactory.createSpinnerPanel("Radius", this, 0, 10, false);
      JComponent filterPanel = ParameterPanelFactory.createCheckBox("Fast", this);
      
      JPanel userPanel = new JPanel();
      userPanel.setLayout(new VerticalLayout(5));
      userPanel.add(radiusPanel);
      userPanel.add(filterPanel);
      return userPanel;
   }
   
   @Override
   public void setParam(String name, String value) {
      super.setParam(name, value);
      DelegateOp dop = (DelegateOp) getFilter();
      if (name.equals("Radius") && !"".equals(value))
         dop.setParameter(name, Integer.parseInt(value));
      else if (name.equals("Fast")) {
         if ("true".equals(value))
            dop.setOperationName("FastBlur");
         else
            dop.setOperationName("GaussianBlur");
      }
   }
}
