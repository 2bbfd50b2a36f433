/*
 * Receives Swing HTML parser events and turns tag attributes into image URLs in the decoration's
 * image model. The followLinks flag picks one mode for the whole parse, so either IMG src values
 * or anchor href values are collected, never both. Each value goes through
 * UrlImageFinder.resolveUrl against baseUrl, which drops anything that is not an image file.
 */
package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;

import java.net.URL;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Callback to scan HTML files searching for hyperlinks and images.
 */
final class HtmlImageCallback extends HTMLEditorKit.ParserCallback {

    private boolean followLinks;
    private String baseUrl;
    private UrlImageFinder urlFinder;
    private DecorationModel decoration;

    HtmlImageCallback(UrlImageFinder urlFinder, boolean followLinks, String baseUrl, DecorationModel settings) {
        this.urlFinder = urlFinder;
        this.followLinks = followLinks;
        this.baseUrl = baseUrl;
        this.decoration = settings;
    }

    @Override
    public final void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // IMG has no closing tag, so the parser reports it here rather than in handleStartTag; a
        // missing src arrives as null, which resolveUrl turns into null, so the tag is skipped.
        if (!followLinks && t.equals(HTML.Tag.IMG)) {
            String imageUrl = (String) a.getAttribute(HTML.Attribute.SRC);
            URL url = urlFinder.resolveUrl(baseUrl, imageUrl);
            if (url != null) {
                decoration.getImageModel().addElement(url);
            }
        }
    }

    @Override
    public final void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // In link mode only hrefs that themselves end in an image extension survive resolveUrl, so
        // linked pages are not fetched and the linked image files are added directly.
        if (followLinks && t.equals(HTML.Tag.A)) {
            String pageUrl = (String) a.getAttribute(HTML.Attribute.HREF);
            URL url = urlFinder.resolveUrl(baseUrl, pageUrl);
            if (url != null) {
                decoration.getImageModel().addElement(url);
            }
        }
    }
}
