package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * A filter to bend an image
 */
public class BendFilter extends AbstractImageFilter {

   public BendFilter() {
      super(new BendOp());
   }
   
   @Override
   public JPanel getUserInterface() {
      JPanel sidePanel = ParameterPanelFactory.createSidePanel("Side", this);
      JPanel percentPanel = ParameterPanelFactory.createPercentPanel("Percentage", this);
      
      JPanel userPanel = new JPanel();
      userPanel.setLayout(new VerticalLayout(5));
      userPanel.add(sidePanel);
      userPanel.add(percentPanel);
      return userPanel;
   }
   
   @Override
   public void setParam(String name, String value) {
      super.setParam(name, value);
      BendOp bo = (BendOp) getFilter();
      if (name.equals("Side"))
         bo.setSide(value);
      else if (name.equals("Percentage"))
         bo.setScale(Integer.parseInt(value) / 100f);
   }

}
