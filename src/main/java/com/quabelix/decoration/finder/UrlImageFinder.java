/*
 * Collects image URLs from a web address the user types into a Swing dialog. A direct image
 * address is added as is; any other address is downloaded and parsed as HTML, with
 * HtmlImageCallback reporting either embedded images or links to image files, depending on the
 * radio choice. Both paths rely on resolveUrl, which filters by file extension and resolves
 * relative references against the typed address.
 */
package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;

import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.html.parser.ParserDelegator;

import org.jdesktop.application.ResourceMap;

/**
 * Finds images by scanning the HTML content to get hyperlinks or images.
 */
public final class UrlImageFinder implements ImageFinder {

    /** The web page dialog (HttpImageFinder is the one the Images menu uses) */
    @Override
    public boolean findImages(DecorationModel context) {
        // Labels come from the ImageFinder resource map, the same one ImageSizePrompt reads.
        ResourceMap resourceMap = context.getAppContext().getResourceMap(ImageFinder.class);
        String title = resourceMap.getString("http.title");
        String urlQuestion = resourceMap.getString("http.url.question");
        String typeQuestion = resourceMap.getString("http.link.question");
        String included = resourceMap.getString("http.included");
        String linked = resourceMap.getString("http.linked");
        JLabel question = new JLabel(urlQuestion);
        JTextField jtfContent = new JTextField(60);
        JLabel typeQuestionLabel = new JLabel(typeQuestion);
        JRadioButton includedButton = new JRadioButton(included);
        // Included is the default, so checkLinks stays false and IMG sources are collected unless
        // the user picks the linked option.
        includedButton.setSelected(true);
        JRadioButton linkedButton = new JRadioButton(linked);
        ButtonGroup group = new ButtonGroup();
        group.add(includedButton);
        group.add(linkedButton);
        JComponent[] components = new JComponent[] {question, jtfContent, typeQuestionLabel, includedButton, linkedButton};
        Object[] options =
        {
            resourceMap.getString("OK"), resourceMap.getString("Cancel")
        };

        // With custom options the dialog returns the index of the chosen button: OK gives 0, which
        // equals YES_OPTION, Cancel gives 1 and closing the window gives CLOSED_OPTION, -1.
        int choice = JOptionPane.showOptionDialog(context.getFrame(), components, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // The count is taken after the dialog but before collecting, so only URLs added by
        // collectFrom count as success.
        int count = context.getImageModel().getSize();
        if (choice == JOptionPane.YES_OPTION)
        {
            collectFrom(jtfContent.getText(), linkedButton.isSelected(), context);
        }
        return choice == JOptionPane.YES_OPTION && context.getImageModel().getSize() > count;
    }

    /**
     * Every exception, including a malformed address or a failed download, is caught and printed,
     * so callers learn only whether the image model grew.
     */
    public final void collectFrom(String urlText, boolean checkLinks, DecorationModel settings) {
        try {
            HtmlImageCallback callback = new HtmlImageCallback(this, checkLinks, urlText, settings);
            // Extension checks are case-sensitive, so an address ending in .PNG is treated as a
            // page. A direct image address is resolved against itself, which leaves an absolute
            // http or https address unchanged.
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
            try (InputStreamReader isr = new InputStreamReader(conn.getInputStream())) {
                ParserDelegator kit = new ParserDelegator();
                // The third argument makes the parser ignore any charset declaration; the reader
                // above decodes with the platform default charset.
                kit.parse(isr, callback, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for a null reference, one without an image extension, or one that cannot be
     * made into a URL; a warning is logged only in the last case.
     */
    final URL resolveUrl(String baseUrl, String imageUrl) {
        URL url = null;
        if (imageUrl != null && (imageUrl.endsWith(".gif") || imageUrl.endsWith(".jpg")
                || imageUrl.endsWith(".jpeg") || imageUrl.endsWith(".png"))) {
            try {
                String link = null;
                // Other references, such as img/x.png on a page at site/a/page.html, are resolved
                // relative to baseUrl, giving site/a/img/x.png; a baseUrl without a scheme makes
                // new URL(baseUrl) throw, so the result is null.
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    link = imageUrl;
                } else {
                    // Try to resolve url
                    link = new URL(new URL(baseUrl), imageUrl).toString();
                }
                url = new URL(link);
            } catch (MalformedURLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ex);
            }
        }
        return url;
    }
}
