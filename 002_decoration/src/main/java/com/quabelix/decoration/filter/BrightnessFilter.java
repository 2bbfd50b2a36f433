package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Brightness control filter
 */
public class BrightnessFilter extends AbstractImageFilter {

   public BrightnessFilter() {
      super(new DelegateOp());
      DelegateOp dop = (DelegateOp) getFilter();
      dop.setOperationName("RescaleColor");
   }
   
   @Override
   public JPanel getUserInterface() {
      JPanel brightnessPanel = ParameterPanelFactory.createSliderPanel("Brightness", this, 300);
      JPanel offsetPanel = ParameterPanelFactory.createColorPanel("Offset", this);
      
      JPanel userPanel = new JPanel();
      userPanel.setLayout(new VerticalLayout(5));
      userPanel.add(brightnessPanel);
      userPanel.add(offsetPanel);
      return userPanel;
   }
   
   @Override
   public void setParam(String name, String value) {
      super.setParam(name, value);
      DelegateOp dop = (DelegateOp) getFilter();
      if (name.equals("Brightness") && !"".equals(value))
         dop.setParameter(name, Float.parseFloat(value) / 100f);
      else if (name.equals("Offset")) {
         String parsedValue = value;
         dop.setParameter(name, ImageUtils.parseColor(parsedValue, true));
      }
   }
}
