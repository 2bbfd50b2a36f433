package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;

import javax.swing.JOptionPane;

/**
 * Adds the photos of a Flickr album: the images that the album's web page shows.
 */
public class FlickrFinder {

    /** Ask for the album's web address and add its photos */
    public boolean importAlbum(DecorationModel model) {
        String url = JOptionPane.showInputDialog(model.getApp().getMainFrame(),
                model.getRscString("Finder.Flickr.question"), model.getRscString("Finder.Flickr.title"),
                JOptionPane.QUESTION_MESSAGE);
        // Cancel gives null and adds nothing. Spaces around the address are trimmed.
        return url != null && importAlbum(url.trim(), model);
    }

    /** Add the photos of the album at this web address */
    public boolean importAlbum(String albumUrl, DecorationModel model) {
        // Success is measured by growth of the image list, because parseWebPage returns nothing
        // and only logs its errors. Only the images the page shows are taken, not linked ones.
        int count = model.getImages().getSize();
        new HttpImageFinder().parseWebPage(albumUrl, false, model);
        return model.getImages().getSize() > count;
    }
}
