package com.quabelix.decoration.finder;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * Value class for image size selection.
 */
public final class ImageSize implements Serializable {

	// The dimension for the image: width and height
    private Dimension size = new Dimension(150, 50);
    // Enable the usage of the image size
    private boolean sizeEnabled = true;

    /**
     * The default is 150x50 with fixed size on.
     */
    public final Dimension getSize() {
        return size;
    }

    /**
     * The Dimension is stored as given, so later changes the caller makes to it show here.
     */
    public final void setSize(Dimension size) {
        this.size = size;
    }

    public final void setSize(int width, int height) {
        this.size = new Dimension(width, height);
    }

    /**
     * isEnabled, setEnabled and setWidthAndHeight are aliases. Both sets of names read and write
     * the same fields.
     */
    public final boolean isSizeEnabled() {
        return sizeEnabled;
    }

    public final void setSizeEnabled(boolean sizeEnabled) {
        this.sizeEnabled = sizeEnabled;
    }

    /** Same as isSizeEnabled, setSizeEnabled and setSize: fixed size enabled, and the size */
    public final boolean isEnabled() {
        return sizeEnabled;
    }

    public final void setEnabled(boolean enabled) {
        setSizeEnabled(enabled);
    }

    public final void setWidthAndHeight(int width, int height) {
        setSize(width, height);
    }
}
