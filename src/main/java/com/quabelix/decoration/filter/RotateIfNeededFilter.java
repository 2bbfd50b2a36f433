package com.quabelix.decoration.filter;

import java.net.URL;

/**
 * Rotate the image using the orientation within Exif tag if needed
 * User interface for the RotateIfNeededOp.
 */
public class RotateIfNeededFilter extends AbstractImageFilter implements FileLocationAware {

	public RotateIfNeededFilter() {
		super(new RotateIfNeededOp());
	}

	/**
	 * Both setters feed the same URL, whose Exif orientation is read each time the operation runs.
	 */
	@Override
	public void setFileLocation(URL imageURL) {
		RotateIfNeededOp filter = (RotateIfNeededOp) getFilter();
		filter.setImageURL(imageURL);
	}

	public final void setFileUrl(URL fileUrl) {
    	RotateIfNeededOp rotateOp = (RotateIfNeededOp) getFilter();
    	rotateOp.setImageURL(fileUrl);
	}

}
