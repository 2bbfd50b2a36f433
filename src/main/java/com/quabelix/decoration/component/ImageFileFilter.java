package com.quabelix.decoration.component;

import com.quabelix.io.GenericFileFilter;

/** File filter accepting directories and files with the given extensions
 * (another name of com.quabelix.io.GenericFileFilter, with its image and deco defaults).
 */

public final class ImageFileFilter extends GenericFileFilter {
    /**
     * Extensions carry no leading dot. The no-argument constructor uses this list.
     */
    public static final String[] IMAGE_EXTENSIONS = new String[] {
    	"jpg", "jpeg", "gif", "png"
    };
    public static final String[] DECO_EXTENSIONS = new String[] {
    	"deco"
    };
    
    public ImageFileFilter() {
    	this(IMAGE_EXTENSIONS, "Images (*.jpg; *.jpeg; *.gif; *.png)");
    }
    
    /**
     * The superclass takes the description first, so the two arguments swap places here.
     */
    public ImageFileFilter(final String[] extensions, final String description) {
    	super(description, extensions);
    }
}
