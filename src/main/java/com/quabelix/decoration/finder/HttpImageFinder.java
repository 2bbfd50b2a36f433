package com.quabelix.decoration.finder;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.util.StringUtils;

import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Asks for a web address and adds either the images the page shows or the images it links to.
 */
public class HttpImageFinder implements ImageFinder {

    @Override
    public boolean findImages(DecorationModel model) {
        String title = model.getRscString("Finder.Http.title");
        String question = model.getRscString("Finder.Http.url.question");
        String radioQuestion = model.getRscString("Finder.Http.link.question");
        String includedGfxText = model.getRscString("Finder.Http.included");
        String linkedGfxText = model.getRscString("Finder.Http.linked");
        // JOptionPane stacks these components in array order.
        JComponent[] components = new JComponent[5];
        JLabel urlLabel = new JLabel(question);
        JTextField jtfUrl = new AdvancedTextField(model, "Finder.Http.Text");
        jtfUrl.setColumns(60);
        JLabel linkLabel = new JLabel(radioQuestion);
        JRadioButton incR = new JRadioButton(includedGfxText);
        incR.setSelected(true);
        JRadioButton refR = new JRadioButton(linkedGfxText);
        ButtonGroup group = new ButtonGroup();
        group.add(incR);
        group.add(refR);

        components[0] = urlLabel;
        components[1] = jtfUrl;
        components[2] = linkLabel;
        components[3] = incR;
        components[4] = refR;

        // OK is index 0. Closing the dialog gives -1, which counts as cancel.
        String ok = UIManager.getDefaults().getString("OptionPane.okButtonText");
        String cancel = UIManager.getDefaults().getString("OptionPane.cancelButtonText");
        String[] options = new String[]{ok, cancel};

        int ret = JOptionPane.showOptionDialog(model.getApp().getMainFrame(), components, title,
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
            null, options, ok);
        if (ret == 0) {
            // Parse given URL
            parseWebPage(jtfUrl.getText(), refR.isSelected(), model);
        }
        // True on confirmation even when the page gave no image.
        if (ret == 0) {
            // Dialog confirmed
            return true;
        }
        // Cancelled
        return false;
    }

    /**
     * Parse a web page and add the images it includes or links to the model.
     * @param url the web page URL
     * @param links true for the linked images, false for the included images
     * @param model the model to add the images to
     */
    public void parseWebPage(String url, boolean links, DecorationModel model) {
        // Every error, including network failures, is logged and swallowed, so callers see only
        // the change in the model.
        try {
            HTMLEditorKit.ParserCallback callBack = new HTMLEditorKit.ParserCallback() {
                @Override
                public final void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                    // Relative src values are resolved against the page address. References
                    // without one of the five image extensions are dropped by getUrl.
                    if (!links && t.equals(HTML.Tag.IMG)) {
                        String img = (String) a.getAttribute(HTML.Attribute.SRC);
                        URL jURL = getUrl(url, img);
                        if (jURL != null) {
                            model.getImages().addElement(jURL);
                        }
                    }
                }

                @Override
                public final void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                    if (links && t.equals(HTML.Tag.A)) {
                        String img = (String) a.getAttribute(HTML.Attribute.HREF);
                        URL jURL = getUrl(url, img);
                        if (jURL != null) {
                            model.getImages().addElement(jURL);
                        }
                    }
                }
            };
            // In case of an image URL:
            if (StringUtils.endsWithAny(url, new String[]{".gif", ".jpg", ".jpeg", ".png", ".bmp"})) {
                // The address itself is added, without loading it.
                URL jURL = getUrl(url, url);
                if (jURL != null) {
                    model.getImages().addElement(jURL);
                }
                return;
            }
            // The page is read as UTF-8 whatever charset it declares.
            URLConnection urlC = new URL(url).openConnection();
            try (InputStreamReader reader = new InputStreamReader(
                urlC.getInputStream(), StandardCharsets.UTF_8)) {
                // Passing true makes the parser ignore a charset meta tag instead of throwing
                // ChangedCharSetException.
                new ParserDelegator().parse(reader, callBack, true);
            }
        } catch(Exception e) {
            LogManager.logError(e);
        }
    }

    /**
     * Get the URL for an image.
     * Either the image URL is a full web address or a partial address.
     * @param url the article URL
     * @param img the image URL
     * @return the image URL
     */
    private URL getUrl(String url, String img) {
        // The extension must end the string, so "photo.png?size=large" is rejected.
        if (StringUtils.endsWithAny(img, new String[]{".gif", ".jpg", ".jpeg", ".png", ".bmp"})) {
            // if the img is referenced with a full filename not just a relative name then we
            // have to handle this.
            try {
                if (URLUtils.isFullUrl(img)) {
                    return new URL(img);
                } else {
                    // relative name
                    return new URL(new URL(url), img);
                }
            } catch(MalformedURLException e) {
                LogManager.logError(e);
            }
        }
        return null;
    }
}
