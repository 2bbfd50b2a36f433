/*
 * A simpler poster-font application built directly on Application, with one text field, one deco
 * frame, a background gradient and an image-fit setting, plus copying and saving of the rendered
 * image. init loads saved settings and installs a single DecoFileFilter whose deco URL comes from
 * PosterFontLight.Deco. createUserInterface builds the font settings bar and the
 * PosterFontLightPanel that renders the poster. getToolBar embeds that settings bar and adds
 * shortcuts on the panel's image label, so it needs createUserInterface to have run first. Font,
 * fit, background and deco changes come back through model parameters and property-change
 * listeners that re-render the current text.
 */
package com.quabelix.decoration;

import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.component.VirtualKeyboard;
import com.quabelix.decoration.filter.DecoFileFilter;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.TextOp;
import com.quabelix.decoration.tasks.ImageSaveTask;
import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.GradientLabel;
import com.quabelix.ui.components.JGradientChooser;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Poster Font Creator Light.
 * Simplified Poster Font Creator.
 */
public class PosterFontLight extends Application {

    private JToolBar settingsBar;

    /**
     * Same pro flag and free-processing cap of 30 as the full poster font application.
     */
    public PosterFontLight() {
        isPro = true;
        LicenseManager.setFreeProcessedLimit(30);
    }

    @Override
    protected Model createModel() {
        return new DecorationModel(this, DecorationModel.AppMode.POSTER_FONT_LIGHT);
    }

    @Override
    public void init(String[] args) {
        super.init(args);
        DecorationXml.loadSettings((DecorationModel) getModel());
        // The filter list holds only the deco frame. When no PosterFontLight.Deco setting was
        // loaded, the bundled example deco is used.
        RefreshableListModel<ImageFilter> filters = new RefreshableListModel<>();
        DecoFileFilter decoFilter = new DecoFileFilter();
        decoFilter.setParam("DecoURL", ((DecorationModel) getModel()).getParamOrDefault("PosterFontLight.Deco",
                "local://examples/text/frame/light-blue-to-pink-border-orange.deco"));
        filters.addElement(decoFilter);
        ((DecorationModel) getModel()).setImageFilters(filters);
    }

    @Override
    protected JPanel createUserInterface() {
        // settingsBar is only assigned here and getToolBar adds it to the tool bar, so this method
        // must run before getToolBar.
        settingsBar = new OverwriteFontController((DecorationModel) getModel()).createToolBar();
        return new PosterFontLightPanel((DecorationModel) getModel());
    }

    @Override
    public JMenuBar getMenuBar() {
        // The menu bar is built once. Outside an applet, the hide-menu, hide-tool-bar and
        // transparency actions are created under these names before the same names are passed to
        // createFileMenu. In an applet, createFileMenu gets an empty name list.
        if (menuBar == null) {
            ApplicationActions actions = ((DecorationModel) getModel()).getActionContext();
            menuBar = new JMenuBar();
            if (!isApplet()) {
                new PropertyAction((DecorationModel) getModel(), "HideMenu");
                new PropertyAction((DecorationModel) getModel(), "HideToolBar");
                new QuickAction((DecorationModel) getModel(), "ToggleTransparent", this::toggleTransparent);
            }
            JMenu menu = actions.createFileMenu(isApplet() ? new String[0]
                    : new String[]{"HideMenu", "HideToolBar", "ToggleTransparent"});
            menuBar.add(menu);
            JMenu helpMenu = actions.createHelpMenu(new String[0]);
            menuBar.add(helpMenu);
        }
        return menuBar;
    }

    @Override
    public JToolBar getToolBar() {
        if (toolBar != null) {
            return toolBar;
        }
        PropertyAction fitAction = new PropertyAction((DecorationModel) getModel(), "PosterFontLight.ImageFit");
        QuickAction copyAction = new QuickAction((DecorationModel) getModel(), "CopyToClipboard", this::copyToClipboard);
        QuickAction saveAction = new QuickAction((DecorationModel) getModel(), "SaveImage", this::saveImage);
        QuickAction backgroundAction = new QuickAction((DecorationModel) getModel(), "ChangeBackground", this::chooseBackground);
        QuickAction decoAction = new QuickAction((DecorationModel) getModel(), "SelectDeco", this::selectDeco);
        QuickAction nextTextAction = new QuickAction((DecorationModel) getModel(), "NextText", this::nextText);
        QuickAction previousTextAction = new QuickAction((DecorationModel) getModel(), "PreviousText", this::previousText);

        toolBar = new JToolBar();
        AdvancedTextField textField = new AdvancedTextField((DecorationModel) getModel(), "PosterFontLight.Text");
        // The field shows the current overwrite font at its own point size, so typed text looks
        // like the poster. The OverwriteFontChanged listener below reapplies the font when it
        // changes.
        textField.setFont(TextOp.getOverwriteFont().deriveFont(textField.getFont().getSize2D()));
        // Edits in the field are routed to setPreviewText, which passes the text to the panel for
        // rendering.
        TextComponentUtils.link(textField, this::setPreviewText);
        VirtualKeyboard.installShortcut((DecorationModel) getModel(), textField);
        ((DecorationModel) getModel()).getActionContext().addToToolBar(toolBar, false, textField, fitAction,
                copyAction, saveAction, backgroundAction);
        toolBar.add(settingsBar);
        ((DecorationModel) getModel()).getActionContext().addToToolBar(toolBar, false, decoAction);
        toolBar.add(Box.createHorizontalGlue());

        ((DecorationModel) getModel()).getChangeListener().addPropertyChangeListener(event -> {
            // Each of these four properties changes the rendered poster, so the field's current
            // text is pushed to the panel again. In an applet, the settings are also saved at
            // once.
            if (StringUtils.equalsAny(event.getPropertyName(), "OverwriteFontChanged", "PosterFontLight.ImageFit",
                    "PosterFontLight.Background", "PosterFontLight.Deco")) {
                setPreviewText(textField.getText());
                if (isApplet()) {
                    ((DecorationModel) getModel()).saveSettings();
                }
            }
        });
        ((DecorationModel) getModel()).getChangeListener().addPropertyChangeListener("OverwriteFontChanged", event -> {
            textField.setFont(TextOp.getOverwriteFont().deriveFont(textField.getFont().getSize2D()));
        });

        // The next and previous text shortcuts act on the image label. Escape does something only
        // while the window is transparent: it leaves transparent mode, which restores the hidden
        // menu and tool bar.
        EventUtils.addShortcut(((PosterFontLightPanel) getUserInterface()).getImageLabel(), nextTextAction);
        EventUtils.addShortcut(((PosterFontLightPanel) getUserInterface()).getImageLabel(), previousTextAction);
        EventUtils.addShortcut(((PosterFontLightPanel) getUserInterface()).getImageLabel(), JComponent.WHEN_FOCUSED, KeyEvent.VK_ESCAPE, 0, "close", event -> {
            boolean transparent = ((DecorationModel) getModel()).getBoolParam("Window.Transparent");
            if (transparent) {
                toggleTransparent();
            }
        });
        return toolBar;
    }

    private void setPreviewText(String text) {
        ((PosterFontLightPanel) getUserInterface()).setPosterText(text);
    }

    @Override
    public String[] getParameterNames() {
        // Appends the five PosterFontLight parameters to the names supplied by the base class.
        return (String[]) CollectionUtils.addToArray(super.getParameterNames(),
                new String[]{"PosterFontLight.Text", "PosterFontLight.Font",
                "PosterFontLight.Deco", "PosterFontLight.Background", "PosterFontLight.ImageFit"});
    }

    /**
     * Copies the panel image after applyWatermark, then counts one processed item and shows the
     * license notice. It always returns true.
     */
    public boolean copyToClipboard() {
        LicenseManager licenseManager = LicenseManager.getLicenseManager((DecorationModel) getModel());
        BufferedImage image = licenseManager.applyWatermark((BufferedImage) ((PosterFontLightPanel) getUserInterface()).getImage());
        TransferableUtils.copyToClipboard(image);
        licenseManager.increaseProcessed();
        ((DecorationModel) getModel()).showLicenseNotice();
        return true;
    }

    /**
     * When the panel has non-blank text, the proposed file is that text turned into a file name
     * plus ".png" inside the images directory. For example, "Hello" becomes
     * imagesDir/<toFileName("Hello")>.png. Otherwise the directory itself is proposed.
     */
    public boolean saveImage() {
        Image image = ((PosterFontLightPanel) getUserInterface()).getImage();
        File defaultFile = ((DecorationModel) getModel()).getImagesDirectory();
        String currentText = ((PosterFontLightPanel) getUserInterface()).getCurrentText();
        if (StringUtils.isNotBlank(currentText)) {
            defaultFile = new File(defaultFile, IOUtils.toFileName(currentText) + ".png");
        }
        File destFile = JFileChooserUtils.showSaveDialog((DecorationModel) getModel(),
                DecoFileTypes.IMAGE_TYPES, "Images", defaultFile);
        // On confirmation, the chosen folder becomes the new images directory, and the model's
        // original image is saved together with the rendered one. The result reports whether a
        // file was chosen.
        if (destFile != null) {
            ((DecorationModel) getModel()).setImagesDirectory(destFile.getParentFile());
            ImageSaveTask saveTask = new ImageSaveTask((DecorationModel) getModel(),
                    ((DecorationModel) getModel()).getOriginalImage(), (BufferedImage) image, destFile);
            DecoFileTypes.executeTask(saveTask, null);
            ((DecorationModel) getModel()).showLicenseNotice();
        }
        return destFile != null;
    }

    public boolean chooseBackground() {
        // Starts the chooser from the stored background, or white when none is set. Storing a new
        // gradient fires the listener in getToolBar, which re-renders the poster.
        String currentGradient = ((DecorationModel) getModel()).getParamOrDefault("PosterFontLight.Background", "#ffffff");
        JGradientChooser gradientChooser = new JGradientChooser(currentGradient);
        gradientChooser.setTransparencyAllowed(false);
        boolean changed = WindowUtils.showDialog((DecorationModel) getModel(), gradientChooser);
        if (changed) {
            String newGradient = gradientChooser.getGradient();
            ((DecorationModel) getModel()).setParam("PosterFontLight.Background", newGradient);
        }
        return changed;
    }

    /**
     * On confirmation, the chosen deco's effects are loaded into the model first, and only then is
     * its URL stored in PosterFontLight.Deco. That order means the re-render triggered by the
     * parameter change sees the new effects.
     */
    public boolean selectDeco() {
        DecoChooserPanel decoChooser = new DecoChooserPanel((DecorationModel) getModel(), null, 0, true);
        boolean changeDeco = WindowUtils.showDialog((DecorationModel) getModel(), decoChooser);
        if (changeDeco) {
            String newDeco = decoChooser.getSelectedDeco();
            DecorationXml.loadEffectsAndRecord(newDeco, (DecorationModel) getModel());
            ((DecorationModel) getModel()).setParam("PosterFontLight.Deco", newDeco);
        }
        return changeDeco;
    }

    public boolean toggleTransparent() {
        // Flips Window.Transparent: null clears the parameter and "true" sets it. HideMenu and
        // HideToolBar below follow the same new state.
        boolean transparent = ((DecorationModel) getModel()).getBoolParam("Window.Transparent");
        ((DecorationModel) getModel()).setParam("Window.Transparent", transparent ? null : "true");
        WindowUtils.makeTransparent(getMainFrame(), !transparent);
        // Hide main menu and tool bar when transparent
        ((DecorationModel) getModel()).setParam("HideMenu", transparent ? null : "true");
        ((DecorationModel) getModel()).setParam("HideToolBar", transparent ? null : "true");
        // Advice on keyboard shortcut the first 15 times
        GradientLabel imageLabel = ((PosterFontLightPanel) getUserInterface()).getImageLabel();
        int count = ((DecorationModel) getModel()).getIntParam("Application.OpenedCount", 0);
        // A hint is shown only when entering transparent mode while the opened count is at most
        // 15. For example, a count of 15 shows the tooltip, while 16 clears it.
        boolean showAdvert = !transparent && count <= 15;
        imageLabel.setToolTipText(showAdvert ? ((DecorationModel) getModel()).getRscString("ToggleTransparencyShortcut") : null);
        // Focus moves to the image label because its Escape shortcut is registered as
        // WHEN_FOCUSED.
        imageLabel.requestFocus();
        return true;
    }

    public boolean nextText() {
        // Steps the panel's current text by one, and the panel's result is returned as the
        // action's outcome.
        return ((PosterFontLightPanel) getUserInterface()).moveTextIndex(+1);
    }

    public boolean previousText() {
        return ((PosterFontLightPanel) getUserInterface()).moveTextIndex(-1);
    }

    public static void main(String[] args) {
        startUpApplication(args);
    }

    @Override
    public Model getModel() {
        // The cast makes a model of the wrong type fail at once with ClassCastException, and
        // callers throughout the class rely on it being a DecorationModel.
        return (DecorationModel) super.getModel();
    }

    @Override
    public JPanel getUserInterface() {
        // The cast holds the same rule for the interface: the rest of the class treats it as a
        // PosterFontLightPanel.
        return (PosterFontLightPanel) super.getUserInterface();
    }
}
