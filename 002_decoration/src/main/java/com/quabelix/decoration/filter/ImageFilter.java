package com.quabelix.decoration.filter;

import java.awt.image.BufferedImageOp;
import java.util.Map;

import javax.swing.JPanel;

/**
 * This interface define a filter which can be applied to an image
 */
public interface ImageFilter {
	public BufferedImageOp getFilter();
	public String getName();
	public String getDescription();
	public JPanel getUserInterface();
	public Map<String, String> getParams();
	public void setParam(String key, String value);
	/**
	 * Get the filter effect, i.e. name and parameters
	 * @return the filter name with its parameters
	 */
	public String toEffect();
}
