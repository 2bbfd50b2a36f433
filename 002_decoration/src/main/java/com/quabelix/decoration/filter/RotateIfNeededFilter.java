package com.quabelix.decoration.filter;

import java.net.URL;

/**
 * User interface for the IfNeededOp.
 * 
 */
public class RotateIfNeededFilter extends AbstractImageFilter implements FileUrlListener {

	public RotateIfNeededFilter() {
		super(new RotateIfNeededOp());
	}
    
    @Override
	public final void setFileUrl(URL fileUrl) {
    	RotateIfNeededOp rotateOp = (RotateIfNeededOp) getFilter();
    	rotateOp.setImageURL(fileUrl);
	}
}
