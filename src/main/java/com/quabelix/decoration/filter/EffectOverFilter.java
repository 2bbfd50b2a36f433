/*
 * Builds a settings panel for an overlay effect and turns its string parameters into setter calls
 * on the EffectOverOp created in the constructor. setParam first lets the superclass store each
 * value. It then casts getFilter() back to EffectOverOp and routes the value by parameter name;
 * names it does not recognise only reach the superclass. The location given through
 * FileLocationAware becomes the op's image URL, the picture the op reads and passes through its
 * deco step.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.URLUtils;

import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter for showing an image or shape over
 * Apply an image as overlay
 */
public class EffectOverFilter extends AbstractImageFilter implements FileLocationAware {
  /**
   * Order matters: the Style parameter arrives as an index into this array, so "1" selects
   * "Centered", and these exact strings are what EffectOverOp compares against.
   */
  private static final String[] STYLES = new String[]{"Mosaic", "Centered", "Streched"};

	/**
	 * Constructor
	 */
  public EffectOverFilter() {
    super(new EffectOverOp());
  }

	/**
	 * Interface for user interaction
	 */
  @Override
  public JPanel getUserInterface() {
    JPanel urlPanel = ParameterPanelFactory.createDecoPanel("DecoURL", this);
    JPanel thicknessPanel = ParameterPanelFactory.createNumberPanel("Thickness", this, -1000, 8000, true);
    JPanel stylePanel = ParameterPanelFactory.createChoicePanel("Style", this, STYLES);
    JComponent abovePanel = ParameterPanelFactory.createCheckPanel("Above", this);
    JPanel layoutPanel = new JPanel();
    layoutPanel.setLayout(new VerticalLayout(5));
    layoutPanel.add(urlPanel);
    layoutPanel.add(thicknessPanel);
    layoutPanel.add(stylePanel);
    layoutPanel.add(abovePanel);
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
    EffectOverOp filter = (EffectOverOp) getFilter();
    if (name.equals("DecoURL")) {
      if (URLUtils.isFullUrl(value) || value.startsWith("effects://") || !new File(value).exists()) {
        filter.setDecoUrl(value);
      } else {
        filter.setDecoUrl(new File(value).toURI().toString());
      }
    } else if (name.equals("Thickness")) {
      filter.setThickness(value);
    } else if (name.equals("Style")) {
      // A non-numeric value throws NumberFormatException, and an index above 2 throws
      // ArrayIndexOutOfBoundsException.
      int index = Integer.parseInt(value);
      filter.setStyle(STYLES[index]);
    } else if (name.equals("Above")) {
      filter.setAbove("true".equals(value));
    } else if (name.equals("Transparency")) {
      // Transparency is a percentage that is inverted into opacity; the int is cast to float
      // before dividing, so "25" gives 1 - 0.25 = 0.75 and "100" gives 0.
      filter.setOpacity(1 - (float) Integer.parseInt(value) / 100);
    }
  }

  @Override
  public void setFileLocation(URL fileUrl) {
    EffectOverOp filter = (EffectOverOp) getFilter();
    // A null location clears the op's image URL instead of failing.
    filter.setImageUrl(fileUrl == null ? null : fileUrl.toString());
  }  

	public final void setFileUrl(URL url) {
		EffectOverOp filter = (EffectOverOp) getFilter();
		// Unlike setFileLocation, this requires a non-null url, because toString is called on it
		// directly.
		filter.setImageUrl(url.toString());
	}
}
