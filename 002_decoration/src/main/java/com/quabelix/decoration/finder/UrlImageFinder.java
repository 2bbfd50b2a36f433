package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationSettings;

import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.html.parser.ParserDelegator;

/**
 * Finds images by scanning the HTML content to get hyperlinks or images.
 */
public final class UrlImageFinder implements ImageFinder {

    public final void collectFrom(String urlText, boolean checkLinks, DecorationSettings settings) {
        try {
            HtmlImageCallback callback = new HtmlImageCallback(this, checkLinks, urlText, settings);
            if (urlText.endsWith(".gif") || urlText.endsWith(".jpg")
                    || urlText.endsWith(".jpeg") || urlText.endsWith(".png")) {
                URL url = resolveUrl(urlText, urlText);
                if (url != null) {
                    settings.getImageModel().addElement(url);
                }
                return;
            }
            URL url = new URL(urlText);
            URLConnection conn = url.openConnection();
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            ParserDelegator kit = new ParserDelegator();
            kit.parse(isr, callback, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final URL resolveUrl(String baseUrl, String imageUrl) {
        URL url = null;
        if (imageUrl != null && (imageUrl.endsWith(".gif") || imageUrl.endsWith(".jpg")
                || imageUrl.endsWith(".jpeg") || imageUrl.endsWith(".png"))) {
            try {
                String link = null;
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    link = imageUrl;
                } else {
                    // Try to resolve url
                    int end = baseUrl.lastIndexOf("/");
                    String dir = baseUrl.substring(0, end);
                    link = dir + "/" + imageUrl;
                }
                url = new URL(link);
            } catch (MalformedURLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ex);
            }
        }
        return url;
    }
}
