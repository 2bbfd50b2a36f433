package com.quabelix.decoration.component;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File filter accepting directories and files with the given extensions
 *
 */

public final class ImageFileFilter extends FileFilter implements java.io.FileFilter {
    public static final String[] IMAGE_EXTENSIONS = new String[] {
    	"jpg", "jpeg", "gif", "png"
    };
    public static final String[] DECO_EXTENSIONS = new String[] {
    	"deco"
    };
    private String[] extensions;
    private String description;
    
    public ImageFileFilter() {
    	this(IMAGE_EXTENSIONS, "Images (*.jpg; *.jpeg; *.gif; *.png)");
    }
    
    public ImageFileFilter(final String[] extensions, final String description) {
    	this.extensions = extensions;
    	this.description = description;
    }
    
	/** {@inheritDoc} */
	@Override
	public final boolean accept(final File f) {
		String path = f.getName().toLowerCase();
		for (String extension : extensions) {
			if (path.toLowerCase().endsWith("." + extension)) {
				return true;
			}
		}
		return f.isDirectory();
	}

	/** {@inheritDoc} */
	@Override
	public final String getDescription() {
		return description;
	}
}
