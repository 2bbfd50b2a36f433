package com.quabelix.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File filter accepting directories and files with the given extensions
 * (for file choosers and File.listFiles).
 */
public class GenericFileFilter extends FileFilter implements java.io.FileFilter {
    private String[] extensions;
    private String description;

    public GenericFileFilter(final String description, final String... extensions) {
    	this.extensions = extensions;
    	this.description = description;
    }

	/** {@inheritDoc} */
	@Override
	public final boolean accept(final File f) {
		String path = f.getName().toLowerCase();
		for (String extension : extensions) {
			// The name is lowercased, so the extensions must be given in lowercase. "jpg" matches
			// "A.JPG"; "JPG" matches nothing.
			if (path.toLowerCase().endsWith("." + extension)) {
				return true;
			}
		}
		// Directories are always accepted, so the chooser can navigate into them.
		return f.isDirectory();
	}

	/** {@inheritDoc} */
	@Override
	public final String getDescription() {
		return description;
	}
}
