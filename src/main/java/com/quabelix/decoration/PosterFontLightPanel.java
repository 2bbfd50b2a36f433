/*
 * Displays one line of text rendered as an image: text can be typed blind into the focused label,
 * and several lines separated by | are stepped through with the mouse wheel or reset with Home.
 * setPosterText stores the text, turns the current line into a URL that becomes the model's
 * original URL, and starts a FontPreviewTask; when it finishes, the label shows the result over an
 * optional background paint. textIndex selects the line shown and is kept within the line count by
 * getCurrentText and moveTextIndex. Transparency follows the Window.Transparent parameter through
 * a change listener.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.finder.ButtonGenerator;
import com.quabelix.decoration.tasks.FontPreviewTask;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.GradientLabel;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Paint;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Font Panel (PosterFontLight) - A picture panel on which we can write text.
 *
 */
public final class PosterFontLightPanel extends JPanel {

    private DecorationModel application;
    private GradientLabel imageLabel;
    /**
     * The latest render; setting new text cancels it before starting another.
     */
    private FontPreviewTask renderTask;
    private String posterText;
    /**
     * Zero-based index of the |-separated line currently rendered.
     */
    private int textIndex = 0;

    /**
     * @param application the related application
     */
    PosterFontLightPanel(DecorationModel application) {
        this.application = application;
        imageLabel = new GradientLabel();
        // Set transparency
        boolean transparent = this.application.getBoolParam("Window.Transparent");
        // Label and panel are both made non-opaque when transparent, so whatever lies behind them
        // shows through.
        imageLabel.setOpaque(!transparent);
        setOpaque(!transparent);
        this.application.getChangeListener().addPropertyChangeListener("Window.Transparent", evt -> {
            imageLabel.setOpaque(!this.application.getBoolParam("Window.Transparent"));
            setOpaque(imageLabel.isOpaque());
            imageLabel.repaint();
        });

        setLayout(new BorderLayout());
        add(imageLabel, BorderLayout.CENTER);
        imageLabel.setTransferHandler(new FilterTransferHandler(application));
        imageLabel.setFocusable(true);
        EventUtils.onSingleClick(imageLabel, e -> imageLabel.requestFocusInWindow());

        // Show different lines when mouse wheel is turned
        imageLabel.addMouseWheelListener(l -> {
            // Only single notches step the line; an event reporting a larger rotation is ignored.
            if (l.getWheelRotation() == 1) {
                moveTextIndex(1);
            } else if (l.getWheelRotation() == -1) {
                moveTextIndex(-1);
            }
        });
        // Back to the first line when Home is pressed
        EventUtils.addShortcut(imageLabel, KeyEvent.VK_HOME, 0, "Home", e -> {
            // A delta of -textIndex always lands on index 0, which is valid, so Home re-renders
            // even when the first line is already shown.
            moveTextIndex(-textIndex);
        });

        // The stored text is used if present, otherwise a localized default; each text the
        // hidden-type listener reports replaces the whole poster text.
        setPosterText(application.getParamOrDefault("PosterFontLight.Text", application.getRscString("TextField.PosterFontLight.Text.DefaultValue")));
        TextComponentUtils.addHiddenTypeListeners(imageLabel, txt -> {
            setPosterText(txt);
        });

        setPreferredSize(new Dimension(400, 200));
        int openedCount = application.getIntParam("Application.OpenedCount", 0);
        // The shortcut tooltip is shown while the window is transparent or while the opened count
        // is at most 15, and a missing count reads as 0.
        if (application.getBoolParam("Window.Transparent") || openedCount <= 15) {
            imageLabel.setToolTipText(application.getRscString("ToggleTransparencyShortcut"));
        }
    }

    /**
     * Load Poster Font text
     *
     * @param posterText the text
     */
    public final void setPosterText(String posterText) {
        this.posterText = posterText;
        String text = getCurrentText();
        // Render text
        application.setOriginalUrl(ButtonGenerator.getTextUrl(text));
        URL url = application.getOriginalUrl();
        if (renderTask != null) {
            // cancel(false) does not interrupt a render that is already running.
            renderTask.cancel(false);
        }
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // The name filter is placed in front of the model's filters before rendering.
        RefreshableListModel filters = PosterFont.prependNameFilter(application, application.getImageFilters());
        renderTask = new FontPreviewTask(application, filters, image, url, true);
        AsyncUIUtils.whenDone(renderTask, result -> {
            String bg = application.getParam("PosterFontLight.Background");
            imageLabel.setIcon(new ImageIcon(result));
            if (StringUtils.isNotBlank(bg)) {
                // The paint is built for the label's size at completion time and stays as it is
                // until the next render finishes.
                Paint paint = ColorUtils.stringToPaint(imageLabel.getSize(), bg);
                imageLabel.setBackgroundPaint(paint);
            }
            imageLabel.setImageFit(application.getBoolParam("PosterFontLight.ImageFit"));
            imageLabel.repaint();
        });
        renderTask.execute();
    }

    /**
     * Retrieve current text if multiline. Lines are separated with |.
     *
     * @return current text line
     */
    public final String getCurrentText() {
        // Text without | is returned whole and textIndex is not consulted.
        if (!posterText.contains("|")) {
            return posterText;
        }
        String[] textLines = StringUtils.toStringArray(posterText, "|");
        // An index past the last line, e.g. 5 for A|B|C, is clamped to 2 and stored, so C is shown
        // and later moves start from there.
        if (textIndex >= textLines.length) {
            textIndex = textLines.length - 1;
        }
        return textLines[textIndex];
    }

    /**
     * Move the text index by delta
     *
     * @param delta how much to move. Can be negative. -1 means previous, 1 next etc...
     * @return true if text index has been moved, false otherwise
     */
    public final boolean moveTextIndex(int delta) {
        int newIndex = textIndex + delta;
        // Out-of-range moves change nothing and render nothing; with three lines and index 2,
        // delta 1 gives 3 and returns false.
        if (newIndex < 0) {
            return false;
        } else if (newIndex >= StringUtils.toStringArray(posterText, "|").length) {
            return false;
        }
        textIndex = newIndex;
        setPosterText(posterText); // refresh label
        return true;
    }

    /**
     * @return the image shown in the label
     */
    public final Image getImage() {
        // Returns the image of the last completed render, since the icon is set only in the task's
        // completion callback.
        return ((ImageIcon) imageLabel.getIcon()).getImage();
    }

    public final GradientLabel getImageLabel() {
        return imageLabel;
    }
}
