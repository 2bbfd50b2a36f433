/*
 * Builds a toolbar that lets the user override the font used for rendered text, and pushes the
 * chosen font into TextOp. createToolBar creates the font chooser and size spinner, binds them and
 * the bold and italic actions to model parameters, and registers listeners that call updateFont
 * whenever a related parameter changes. updateFont reads those parameters, derives a Font and
 * hands it, or null to turn the override off, to TextOp, then fires OverwriteFontChanged.
 * createToolBar must run before updateFont, because updateFont reads the chooser and spinner it
 * creates.
 */
package com.quabelix.decoration;

import com.quabelix.actions.PropertyAction;
import com.quabelix.decoration.DecorationModel.AppMode;
import com.quabelix.decoration.filter.TextOp;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.util.StringUtils;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;

/**
 * Font controller to overwrite font used in poster
 */
public final class OverwriteFontController {

    /** Application model */
    private DecorationModel application;

    /**
     * Both are created in createToolBar and are null until then.
     */
    private JComboBox<Font> fontChooser;
    private JSpinner sizeSpinner;

    public OverwriteFontController(DecorationModel application) {
        this.application = application;
    }

    /**
     * Creates tool bar for font options
     *
     * @return tool bar
     */
    public final JToolBar createToolBar() {
        fontChooser = FontUtils.fontChooser();
        FontUtils.selectFont(fontChooser, application.getParam("OverwriteFontName"));
        // Only the family name is stored, so style and size come from their own parameters.
        fontChooser.addActionListener(l -> {
            application.setParam("OverwriteFontName", ((Font) fontChooser.getSelectedItem()).getFamily());
        });
        // Capping the maximum at the preferred size stops the toolbar layout from stretching the
        // combo box across the free width.
        fontChooser.setMaximumSize(fontChooser.getPreferredSize());
        // Keeps the chooser in step when the font name is changed elsewhere in the model.
        application.getChangeListener().addPropertyChangeListener("OverwriteFontName", evt -> {
            FontUtils.selectFont(fontChooser, (String) evt.getNewValue());
        });

        sizeSpinner = ParamComponentFactory.getNumberComponent(application, "OverwriteFontSize", 96);
        sizeSpinner.setMaximumSize(sizeSpinner.getPreferredSize());

        PropertyAction bold = new PropertyAction(application, "OverwriteFontBold");
        PropertyAction italic = new PropertyAction(application, "OverwriteFontItalic");

        updateFont();
        // Multiline or any parameter starting with OverwriteFont triggers a refresh;
        // OverwriteFontChanged is excluded because updateFont fires it itself, which would
        // otherwise loop back into this listener without end.
        application.getChangeListener().addPropertyChangeListener(evt -> {
            String propertyName = evt.getPropertyName();
            if (propertyName.equals("Multiline") || (propertyName.startsWith("OverwriteFont")
                    && !propertyName.equals("OverwriteFontChanged"))) {
                updateFont();
            }
        });

        JToolBar bar = new JToolBar();
        // The on/off toggle and the Multiline action are offered only in POSTER_FONT mode.
        if (application.getMode() == AppMode.POSTER_FONT) {
            PropertyAction enable = new PropertyAction(application, "OverwriteFont");
            application.getActionContext().addToToolBar(bar, false, enable);
        }
        application.getActionContext().addToToolBar(bar, false, fontChooser, sizeSpinner, bold, italic);
        if (application.getMode() == AppMode.POSTER_FONT) {
            PropertyAction multiline = new PropertyAction(application, "Multiline");
            // When running as an applet, unless the root pane's client property names the
            // standalone IDE interface, multiline is forced off in TextOp and in the model and the
            // action is disabled with an explanatory label.
            if (application.getApp().isApplet() && !"StandaloneIDEInterface".equals(
                    application.getApp().getRootPane().getClientProperty("AppletRunnerIDEInterface"))) {
                multiline.setEnabled(false);
                TextOp.setMultiline(false);
                application.setParam("Multiline", "false");
                multiline.putValue(Action.NAME, application.getRscString("NoMultilineInApplet"));
            }
            application.getActionContext().addToToolBar(bar, false, multiline);
        }
        bar.setName(application.getRscString("Action.OverwriteFont.text"));
        return bar;
    }

    /**
     * Update font
     */
    public final void updateFont() {
        // In POSTER_FONT_LIGHT mode the override is applied even when OverwriteFont is false; in
        // other modes false clears it with null.
        boolean fontEnabled = application.getBoolParam("OverwriteFont");
        setControlsEnabled(fontEnabled);
        if (!fontEnabled && application.getMode() != AppMode.POSTER_FONT_LIGHT) {
            TextOp.setOverwriteFont(null); // Disable font
        } else {
            Font font;
            // Index 0 of the chooser is not taken as a choice; the stored family name is tried
            // next at plain 12 pt, and a JLabel's default font last.
            if (fontChooser.getSelectedIndex() > 0) {
                font = (Font) fontChooser.getSelectedItem();
            } else if (StringUtils.isNotBlank(application.getParam("OverwriteFontName"))) {
                font = new Font(application.getParam("OverwriteFontName"), Font.PLAIN, 12);
            } else {
                font = new JLabel().getFont();
            }
            // The spinner value is parsed through its string form, e.g. 96 becomes 96.0f, and the
            // float overload of deriveFont changes only the size.
            font = font.deriveFont(Float.parseFloat("" + sizeSpinner.getValue()));
            // deriveFont(int) replaces the style and keeps the size, so both flags give BOLD +
            // ITALIC, which is 1 + 2 = 3.
            if (application.getBoolParam("OverwriteFontBold") && application.getBoolParam("OverwriteFontItalic")) {
                font = font.deriveFont(Font.BOLD + Font.ITALIC);
            } else if (application.getBoolParam("OverwriteFontBold")) {
                font = font.deriveFont(Font.BOLD);
            } else if (application.getBoolParam("OverwriteFontItalic")) {
                font = font.deriveFont(Font.ITALIC);
            }
            TextOp.setOverwriteFont(font); // Set the font
        }
        if (application.getMode() == AppMode.POSTER_FONT) {
            TextOp.setMultiline(application.getBoolParam("Multiline"));
        }
        // The old and new values differ, so listeners receive this event on every call.
        application.getChangeListener().firePropertyChange("OverwriteFontChanged", false, true);
    }

    private void setControlsEnabled(boolean enabled) {
        // In POSTER_FONT_LIGHT mode the controls keep whatever enabled state they already have.
        if (application.getMode() == AppMode.POSTER_FONT_LIGHT) {
            return;
        }
        fontChooser.setEnabled(enabled);
        sizeSpinner.setEnabled(enabled);
        // Bold and italic are looked up in the action context by parameter name rather than held
        // in fields.
        application.getActionContext().getAction("OverwriteFontBold").setEnabled(enabled);
        application.getActionContext().getAction("OverwriteFontItalic").setEnabled(enabled);
    }
}
