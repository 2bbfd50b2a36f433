package com.quabelix.decoration.filter;

import com.quabelix.util.NoObfuscation;

import java.awt.image.BufferedImageOp;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Any image filter class has to implement this
 * This interface define a filter which can be applied to an image
 */
@NoObfuscation
public interface ImageFilter {

  /**
   * The filters here cast this to their own op type before configuring it.
   */
  public BufferedImageOp getFilter();

  public String getName();

  public String getDescription();

  /**
   * The filters here return true when one of their color parameters is transparent.
   */
  public boolean isTransparent();

  public JPanel getUserInterface();

  public Map<String, String> getParams();

  /**
   * Values arrive as strings, and each filter parses its own.
   */
  public void setParam(String param, String value);

	/**
	 * Get the filter effect, i.e. name and parameters
	 * @return the filter name with its parameters
	 */
  public String toEffect();
}
