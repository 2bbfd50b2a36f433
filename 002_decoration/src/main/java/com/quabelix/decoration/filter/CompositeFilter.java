package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageFileFilter;

import java.io.File;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Composite filter
 */
public class CompositeFilter extends AbstractImageFilter implements FileUrlListener {

   private static final String[] effectNames = {
      // BlendingMode
      "Average",
      "Multiply",
      "Screen",
      "Darken",
      "Lighten",
      "Overlay",
      "Hard light",
      "Soft light",
      "Difference",
      "Negation",
      "Exclusion",
      "Color dodge",
      "Inverse color dodge",
      "Soft dodge",
      "Color burn",
      "Inverse color burn",
      "Soft burn",
      "Reflect",
      "Glow",
      "Freeze",
      "Heat",
      "Add",
      "Subtract",
      "Stamp",
      "Red",
      "Green",
      "Blue",
      "Hue",
      "Saturation",
      "Color",
      "Luminosity",
      // AlphaComposite
      "AlphaClear",
      "AlphaSrc",
      "AlphaDst",
      "AlphaSrcOver",
      "AlphaDstOver",
      "AlphaSrcIn",
      "AlphaDstIn",
      "AlphaSrcOut",
      "AlphaDstOut",
      "AlphaSrcAtop",
      "AlphaDstAtop",
      "AlphaXor",
   };

  public CompositeFilter() {
      super(new CompositeOp());
   }
   
   @Override
   public JPanel getUserInterface() {
      JPanel effectPanel = ParameterPanelFactory.createComboPanel("Effect", this, effectNames);
      JPanel transpPanel = ParameterPanelFactory.createPercentPanel("Transparency", this);
      JLabel optionalDeco = new JLabel(getLocalized("OptionalDeco"));
      JPanel decoUrlPanel1 = ParameterPanelFactory.createFilePanel("DecoURLSource", this, ImageFileFilter.DECO_EXTENSIONS, "Decoration (*.deco)");
      JPanel decoUrlPanel2 = ParameterPanelFactory.createFilePanel("DecoURLDestination", this, ImageFileFilter.DECO_EXTENSIONS, "Decoration (*.deco)");
      
      JPanel userPanel = new JPanel();
      userPanel.setLayout(new VerticalLayout(5));
      userPanel.add(effectPanel);
      userPanel.add(transpPanel);
      userPanel.add(optionalDeco);
      userPanel.add(decoUrlPanel1);
      userPanel.add(decoUrlPanel2);
      return userPanel;
   }
   
   @Override
   public void setParam(String name, String value) {
      super.setParam(name, value);
      CompositeOp co = (CompositeOp) getFilter();
      if (name.equals("Transparency")) {
         co.setOpacity(1 - Integer.parseInt(value) / 100f);
      } else if (name.equals("Effect")) {
         int index = Integer.parseInt(value);
         String effect = effectNames[index];
         if (!effect.startsWith("Alpha"))
            effect = effect.toUpperCase().replace(' ', '_');
         co.setEffect(effect);
      } else if (name.equals("DecoURLSource")) {
         if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("effects://") || !new File(value).exists())
            co.setDecoURLSource(value);
         else
            co.setDecoURLSource(new File(value).toURI().toString());
      } else if (name.equals("DecoURLDestination")) {
         if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("effects://") || !new File(value).exists())
            co.setDecoURLDestination(value);
         else
            co.setDecoURLDestination(new File(value).toURI().toString());
      }
   }

   @Override
   public final void setFileUrl(URL fileUrl) {
      CompositeOp co = (CompositeOp) getFilter();
      co.setImageURL(fileUrl.toString());
   }
}
