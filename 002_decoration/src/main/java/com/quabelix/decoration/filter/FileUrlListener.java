package com.quabelix.decoration.filter;

import java.net.URL;

/**
 * Implemented by filters that need the URL of the image file.
 */
public interface FileUrlListener {

    public void setFileUrl(URL url);
}
