/*
 * Builds controls for overlaying a chosen picture file and turns panel values into ImageOverOp
 * settings. setParam stores each value through the superclass and then routes it by name. Style
 * and Merge arrive as indices into STYLES and MERGES, whose strings ImageOverOp matches exactly.
 * Above and Transparency are handled even though this panel offers no control for them.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.URLUtils;

import java.io.File;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter for showing an image as full/mosaic/centered image
 * Apply an image over the image
 */
public class ImageOverFilter extends AbstractImageFilter {
  private static final String[] STYLES = new String[]{"Mosaic", "Centered", "Streched", "Full", "FullCentered"};
  /**
   * The Merge index picks a name here, for example "2" selects "Texture", which
   * ImageOverOp.getComposite maps to SRC_IN.
   */
  private static final String[] MERGES = new String[]{"Below", "Above", "Texture", "Exclude"};

  public ImageOverFilter() {
    super(new ImageOverOp());
  }

  @Override
  public JPanel getUserInterface() {
    JPanel filePanel = ParameterPanelFactory.createFilePanel("ImageURL", this);
    JPanel thicknessPanel = ParameterPanelFactory.createNumberPanel("Thickness", this, -1000, 8000, true);
    JPanel stylePanel = ParameterPanelFactory.createChoicePanel("Style", this, STYLES);
    JPanel mergePanel = ParameterPanelFactory.createChoicePanel("Merge", this, MERGES);
    JPanel layoutPanel = new JPanel();
    layoutPanel.setLayout(new VerticalLayout(5));
    layoutPanel.add(filePanel);
    layoutPanel.add(thicknessPanel);
    layoutPanel.add(stylePanel);
    layoutPanel.add(mergePanel);
    return layoutPanel;
  }
  
  @Override
  public void setParam(String name, String value) {
    super.setParam(name, value);
    ImageOverOp filter = (ImageOverOp) getFilter();
    if (name.equals("ImageURL")) {
      // Only an existing local path is converted to a file: URI. Full URLs and paths that do not
      // exist are passed unchanged.
      if (URLUtils.isFullUrl(value) || !new File(value).exists()) {
        filter.setUrl(value);
      } else {
        filter.setUrl(new File(value).toURI().toString());
      }
    } else if (name.equals("Thickness")) {
      filter.setThickness(value);
    } else if (name.equals("Style")) {
      int index = Integer.parseInt(value);
      // A non-numeric value or an index beyond the array length throws before the op is touched.
      filter.setStyle(STYLES[index]);
    } else if (name.equals("Merge")) {
      int index = Integer.parseInt(value);
      filter.setMerge(MERGES[index]);
    } else if (name.equals("Above")) {
      filter.setAbove("true".equals(value));
    } else if (name.equals("Transparency")) {
      // "40" becomes opacity 1 - 0.4 = 0.6, and "0" keeps the overlay fully opaque.
      filter.setOpacity(1 - (float) Integer.parseInt(value) / 100);
    }
  }  
}
