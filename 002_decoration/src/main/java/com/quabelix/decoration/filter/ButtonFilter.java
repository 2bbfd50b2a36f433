package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to give a 3D button border around the image
 */
public class ButtonFilter extends AbstractImageFilter {

   public ButtonFilter() {
      super(new ButtonOp());
   }
   
   @Override
   public JPanel getUserInterface() {
      JPanel thicknessPanel = ParameterPanelFactory.createNumberPanel("Thickness", this);
      JPanel colorPanel = ParameterPanelFactory.createColorPanel("Color", this);
      JPanel transpPanel = ParameterPanelFactory.createPercentPanel("Transparency", this);
      JComponent raisedPanel = ParameterPanelFactory.createCheckBox("Raised", this);
      JComponent softEdgePanel = ParameterPanelFactory.createCheckBox("SoftEdge", this);
      JComponent invertPanel = ParameterPanelFactory.createCheckBox("Invert", this);
      
      JPanel userPanel = new JPanel();
      userPanel.setLayout(new VerticalLayout(5));
      userPanel.add(thicknessPanel);
      userPanel.add(colorPanel);
      userPanel.add(transpPanel);
      userPanel.add(raisedPanel);
      userPanel.add(softEdgePanel);
      userPanel.add(invertPanel);
      return userPanel;
   }
   
   @Override
   public void setParam(String name, String value) {
      super.setParam(name, value);
      ButtonOp bo = (ButtonOp) getFilter();
      if (name.equals("Transparency"))
         bo.setOpacity(1 - Integer.parseInt(value) / 100f);
      else if (name.equals("Color")) {
         String parsedValue = value;
         bo.setColor(ImageUtils.parseColor(parsedValue, true));
      }
      else if (name.equals("Thickness"))
         bo.setThickness(value);
      else if (name.equals("Raised"))
         bo.setRaised(Boolean.parseBoolean(value));
      else if (name.equals("SoftEdge"))
         bo.setSoftEdge(Boolean.parseBoolean(value));
      else if (name.equals("Invert"))
         bo.setInvert(Boolean.parseBoolean(value));
   }
}
