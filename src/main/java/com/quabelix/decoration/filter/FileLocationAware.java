package com.quabelix.decoration.filter;

import java.net.URL;

/**
 * Interface for objects that must know the location of a file.
 * Implemented by filters that need the URL of the image file.
 */
public interface FileLocationAware {

	/**
	 * Receives the URL of the file; EffectOverFilter accepts null here.
	 */
	public void setFileLocation(URL location);
}
