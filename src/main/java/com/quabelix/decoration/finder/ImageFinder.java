package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.util.NoObfuscation;

/**
 * Interface for image finder allowing users to select images for the model.
 * Defines different patterns to find images.
 */
@NoObfuscation
public interface ImageFinder {

	/**
	 * Find some image for the given model
	 * @param model the model the find images for
	 * @return true if some images have been found and added, false otherwise
	 */
	public boolean findImages(DecorationModel model);
}
