package com.quabelix.decoration.filter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Anti-aliasing filter
 */
public class AntiAliasingFilter extends AbstractImageFilter {

   public AntiAliasingFilter() {
      super(new AntiAliasingOp());
   }
   
   @Override
   public JPanel getUserInterface() {
      JPanel iterationPanel = ParameterPanelFactory.createNumberPanel("Iterations", this);
      JComponent borderPanel = ParameterPanelFactory.createCheckBox("BordersOnly", this);
      
      JPanel userPanel = new JPanel();
      userPanel.setLayout(new VerticalLayout(5));
      userPanel.add(iterationPanel);
      userPanel.add(borderPanel);
      return userPanel;
   }
   
   @Override
   public void setParam(String name, String value) {
      super.setParam(name, value);
      AntiAliasingOp ea = (AntiAliasingOp) getFilter();
      if (name.equals("Iterations"))
         ea.setIterations(Integer.parseInt(value));
      else if (name.equals("BordersOnly"))
         ea.setBordersOnly("true".equals(value));
   }
}
