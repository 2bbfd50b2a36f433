/*
 * Builds small Swing editors that each bind one named parameter of an AbstractImageFilter. Each
 * factory method reads the current string value from getParams() to set up its widget, then sends
 * edits back to the filter through setParam, either in lambdas or in helper listener objects given
 * the filter and key. Labels come from the filter's getTrans or getLocalized, while the factory's
 * own captions come from two lazily loaded bundles. File panels share static directory memory so
 * that a browse dialog reopens where the last one ended. The static parse helpers turn the stored
 * strings, which may end in % or ‰, back into pixel values.
 */
package com.quabelix.decoration.filter;

import com.quabelix.decoration.DecoCategories;
import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.component.AlphaChooserPanel;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.component.DirectionPanel;
import com.quabelix.decoration.component.ImageFileFilter;
import com.quabelix.decoration.component.ImageUtils;
import com.quabelix.decoration.component.MessageBundle;
import com.quabelix.decoration.component.ResourceBundleLoader;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.ui.WindowUtils;
import com.quabelix.decoration.component.ImagePreview;
import com.quabelix.decoration.component.JFontChooser;
import com.quabelix.ui.components.JGradientChooser;
import com.quabelix.ui.components.JGradientTextField;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.NoObfuscation;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.ext.IconFontSwing;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.color.ColorUtil;

/**
 * Every member is static, so the directory fields and loaded bundles are shared by all panels
 * built during the life of the class.
 */
@NoObfuscation
public class ParameterPanelFactory {

    /**
     * Keyed by the description string given to createFilePanel ("Images", "Decoration", or "" for
     * the random-deco directory). Each value is the directory of the last file chosen under that
     * description. It is used only when the field's own path has no existing parent directory.
     */
    static Map<String, File> lastDirectories = new HashMap<String, File>();
    /**
     * This class only reads this field, as a fallback for "Decoration" browsing when
     * lastDirectories has no entry for that key.
     */
    public static File lastDecoDirectory = null;
    /**
     * This class only reads this field, as a fallback for "Images" browsing when lastDirectories
     * has no entry for that key.
     */
    public static File lastImagesDirectory = null;
    /**
     * Loaded on the first getTrans call and then reused.
     */
    private static ResourceBundle resourceMap;
    /**
     * Overwritten from lastDecoDirectory on each createFileChooserPanel call.
     */
    public static File decorationDirectory = null;
    /**
     * Overwritten from lastImagesDirectory on each createFileChooserPanel call.
     */
    public static File imageDirectory = null;
    /**
     * Cache for translate, held apart from resourceMap even though both resolve the same bundle
     * path.
     */
    private static ResourceBundle bundle = null;

    /**
     * The text field is linked so typed edits reach setParam. The palette and gradient buttons
     * write only into the field, and the filter gets their result through that same link. The
     * chooser is seeded from the stored parameter, not from the field's current text.
     */
    public static JPanel createColorPanel(String propName, AbstractImageFilter imageFilter, boolean addGradientChooser) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        final JGradientTextField jtfColor = new JGradientTextField(10);
        TextComponentUtils.link(jtfColor, c -> imageFilter.setParam(propName, c));
        jtfColor.setText(imageFilter.getParams().get(propName));
        jtfColor.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        JButton jbColor = IconFontSwing.buildButton(GoogleMaterialDesignIcons.PALETTE);
        jbColor.addActionListener(e -> {
            // When the stored string does not give a colour, showColorChooser receives null and
            // starts from opaque black.
            Color startColor = ColorUtils.stringToColor(imageFilter.getParams().get(propName), true);
            showColorChooser(startColor, jtfColor);
        });

        JPanel panel = new JPanel(new MigLayout("", "", "align 50%"));
        panel.add(label);
        panel.add(jtfColor);
        panel.add(jbColor);
        if (addGradientChooser) {
            JButton jbGradient = IconFontSwing.buildButton(GoogleMaterialDesignIcons.GRADIENT);
            jbGradient.addActionListener(e -> {
                JGradientChooser gradientChooser = new JGradientChooser(imageFilter.getParams().get(propName));
                gradientChooser.putClientProperty("Window.RelativeComponent", jbGradient);
                // The field changes only when the dialog reports a confirmed choice; cancelling
                // keeps the old value.
                boolean gradientChosen = WindowUtils.showDialog(null, gradientChooser);
                if (gradientChosen) {
                    jtfColor.setText(gradientChooser.getGradient());
                }
            });
            panel.add(jbGradient);
        }
        return panel;
    }

    /**
     * This variant, built on getLocalized and a listener object, has no gradient button and no
     * tooltip.
     */
    public static JPanel createColorPanel(String key, AbstractImageFilter filter) {
        JLabel label = new JLabel(filter.getLocalized(key));
        final JTextField textField = new JTextField(10);
        // Add listener for text change
        textField.getDocument().addDocumentListener(new ColorTextListener(textField, filter, key));
        String colorCode = filter.getParams().get(key);
        Color color = ImageUtils.parseColor(colorCode, true);
        // The background previews the stored colour with its alpha removed, because a translucent
        // background would blend with whatever lies behind the field.
        textField.setBackground(ColorUtil.removeAlpha(color));
        // The field shows the HTML form of the parsed colour, which may be written differently
        // from the stored string.
        textField.setText(ImageUtils.toHtmlColor(color));
        // Create button
        JButton button = new JButton(translate("Choose") + "...");
        button.addActionListener(new ColorChooserListener(filter, key, textField));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        panel.add(textField);
        panel.add(button);
        return panel;
    }

    /**
     * Opens a modal colour dialog whose OK handler writes the chosen colour, with its alpha, into
     * the field. The cancel listener is null, so cancelling leaves the field untouched. The alpha
     * tab appears only when the look and feel is not Radiance.
     */
    private static void showColorChooser(Color startColor, final JTextField jtfColor) {
        final JColorChooser chooser = new JColorChooser(startColor == null ? Color.BLACK : startColor);
        final AlphaChooserPanel alphaPanel = new AlphaChooserPanel();
        boolean transparentSupported = !LookAndFeelManager.isRadianceLnF();
        if (transparentSupported) {
            // A null start colour gives alpha 255, meaning fully opaque.
            alphaPanel.setAlpha(startColor == null ? 255 : startColor.getAlpha());
            chooser.addChooserPanel(alphaPanel);
        }
        ActionListener okAl = ae -> {
            Color color = chooser.getColor();
            // The look and feel is checked again here rather than reusing transparentSupported.
            // Under Radiance the alpha panel was never shown, so the chooser's colour is used as
            // it is.
            if (!LookAndFeelManager.isRadianceLnF()) {
                color = ColorUtils.withTransparency(color, alphaPanel.getAlpha());
            }
            if (color != null) {
                jtfColor.setText(ColorUtils.colorToString(color));
                // The text keeps the transparency, but the background uses the colour without it.
                jtfColor.setBackground(ColorUtils.removeTransparency(color));
            }
        };
        JDialog dialog = JColorChooser.createDialog(jtfColor, getTrans("Choose color"), true, chooser, okAl, null);
        dialog.pack();
        // The dialog is modal, so this call blocks until it closes.
        dialog.setVisible(true);
    }

    public static JPanel createNumberPanel(String propName, AbstractImageFilter imageFilter) {
        // The int bounds autobox to Integer, which selects the integer spinner model with a 0 to
        // 8000 range and the unit selector.
        return createNumberPanel(propName, imageFilter, 0, 8000, true);
    }

    public static JPanel createIntegerPanel(String key, AbstractImageFilter filter) {
        // Integer bounds select the integer model, with a 0 to 10000 range.
        return createNumberPanel(key, filter, new Integer(0), new Integer(10000), true);
    }

    /**
     * The stored value is a number with an optional unit suffix. For example, "25%" becomes
     * spinner value 25 with "%" selected in the combo. Any later change to the spinner or the
     * combo writes the combined string back, such as "30%". A null or empty value is treated as
     * "0".
     */
    public static JPanel createNumberPanel(String propName, AbstractImageFilter imageFilter, Number min, Number max, boolean showUnit) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        // Read last value
        String valueString = imageFilter.getParams().get(propName);
        if (valueString == null || valueString.equals("")) {
            valueString = "0";
        }
        boolean percent = valueString.endsWith("%");
        if (percent) {
            valueString = valueString.substring(0, valueString.length() - 1);
        }
        // The percent suffix is checked before the permille suffix, and each check strips at most
        // one trailing character.
        boolean permille = valueString.endsWith("‰");
        if (permille) {
            valueString = valueString.substring(0, valueString.length() - 1);
        }
        SpinnerNumberModel model;
        // The runtime type of min decides the model. Integer bounds need an integer string, since
        // Integer.valueOf throws on "2.5". Other bounds are cast to Float.
        if (min instanceof Integer) {
            model = new SpinnerNumberModel(Integer.valueOf(valueString), (Integer) min, (Integer) max, Integer.valueOf(1));
        } else {
            // The step is one twentieth of the range, capped at 0.5. A range of 0 to 4 gives 0.2,
            // and a range of 0 to 100 gives 5, so the step becomes 0.5.
            float step = (max.floatValue() - min.floatValue()) / 20f;
            model = new SpinnerNumberModel(Float.valueOf(valueString), (Float) min, (Float) max, Float.valueOf(Math.min(step, 0.5f)));
        }
        final JSpinner spinner = new JSpinner(model);
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(5);

        // The item order fixes the meaning of the indexes read by both listeners: 0 is pixels with
        // no suffix, 1 is %, and 2 is ‰.
        final JComboBox jcbScale = new JComboBox();
        jcbScale.addItem(getTrans("pixels"));
        jcbScale.addItem("%");
        jcbScale.addItem("‰");
        if (percent) {
            jcbScale.setSelectedIndex(1);
        }
        if (permille) {
            jcbScale.setSelectedIndex(2);
        }

        spinner.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        // This listener and the combo listener build the same string, so changing either control
        // stores the full value and unit.
        spinner.addChangeListener(e -> {
            String spinnerValue = spinner.getValue().toString();
            if (jcbScale.getSelectedIndex() == 1) {
                spinnerValue += "%";
            } else if (jcbScale.getSelectedIndex() == 2) {
                spinnerValue += "‰";
            }
            imageFilter.setParam(propName, spinnerValue);
        });
        jcbScale.addActionListener(e -> {
            String spinnerValue = spinner.getValue().toString();
            if (jcbScale.getSelectedIndex() == 1) {
                spinnerValue += "%";
            } else if (jcbScale.getSelectedIndex() == 2) {
                spinnerValue += "‰";
            }
            imageFilter.setParam(propName, spinnerValue);
        });

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        panel.add(spinner);
        // When units are hidden, the combo is still created and keeps the index taken from the
        // stored suffix. A stored "10%" therefore stays a percentage after spinner edits.
        if (showUnit) {
            panel.add(jcbScale);
        }
        return panel;
    }

    public static JPanel createPercentPanel(String propName, AbstractImageFilter imageFilter) {
        // Uses a slider range of 0 to 100.
        return createPercentPanel(propName, imageFilter, 100);
    }

    public static JPanel createPercentPanel(String propName, AbstractImageFilter imageFilter, int max) {
        // Uses a lower bound of 0.
        return createPercentPanel(propName, imageFilter, 0, max);
    }

    /**
     * This variant uses getLocalized and a PercentSliderListener. The stored value must be a
     * non-null integer string, because its length is read and it is parsed directly.
     */
    public static JPanel createSliderPanel(String key, AbstractImageFilter filter, int max) {
        JLabel label = new JLabel(filter.getLocalized(key));
        final JSlider slider = new JSlider(0, max);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        slider.setMinorTickSpacing(10);
        String value = filter.getParams().get(key);
        // Values shorter than three characters get one leading space to keep the label's width
        // steadier. For example, "5" is shown as " 5 %".
        if (value.length() < 3) {
            value = " " + value;
        }
        final JLabel valueLabel = new JLabel(value + " %");
        slider.setValue(new Integer(filter.getParams().get(key)));
        slider.addChangeListener(new PercentSliderListener(slider, valueLabel, filter, key));
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(label, BorderLayout.WEST);
        panel.add(slider, BorderLayout.CENTER);
        panel.add(valueLabel, BorderLayout.EAST);
        return panel;
    }

    /**
     * Unlike the number panels, the value is stored as a bare integer with no % sign. The slider
     * shows it and the label echoes it. The stored string must be a non-null integer.
     */
    public static JPanel createPercentPanel(String propName, AbstractImageFilter imageFilter, int min, int max) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        String percent = imageFilter.getParams().get(propName);
        if (percent.length() < 3) {
            percent = " " + percent;
        }
        final JLabel valueLabel = new JLabel(percent + " %");

        final JSlider slider = new JSlider(min, max);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        slider.setMinorTickSpacing(10);
        int value = Integer.parseInt(imageFilter.getParams().get(propName));
        slider.setValue(value);
        slider.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        slider.addChangeListener(e -> {
            String newVal = String.valueOf(slider.getValue());
            if (newVal.length() < 3) {
                newVal = " " + newVal;
            }
            valueLabel.setText(newVal + " %");
            // The label keeps the padding, but the stored value is trimmed. Slider position 7
            // shows " 7 %" and stores "7".
            imageFilter.setParam(propName, newVal.trim());
        });
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(label, BorderLayout.WEST);
        panel.add(slider, BorderLayout.CENTER);
        panel.add(valueLabel, BorderLayout.EAST);
        return panel;
    }

    /**
     * Edits an angle from 0 to 360 degrees, with minor ticks every 15 and major ticks every 45.
     * The value is stored as a bare integer string. Only the initial label gets the two-space
     * padding; updates from the listener show the plain number.
     */
    public static JPanel createAnglePanel(String propName, AbstractImageFilter imageFilter) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        String angle = imageFilter.getParams().get(propName);
        if (angle.length() < 3) {
            angle = "  " + angle;
        }
        final JLabel valueLabel = new JLabel(angle + " °");

        final JSlider slider = new JSlider(0, 360);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        slider.setMinorTickSpacing(15);
        slider.setMajorTickSpacing(45);
        int value = Integer.parseInt(imageFilter.getParams().get(propName));
        slider.setValue(value);
        slider.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        slider.addChangeListener(e -> {
            String newVal = String.valueOf(slider.getValue());
            valueLabel.setText(newVal + " °");
            imageFilter.setParam(propName, newVal);
        });
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(label, BorderLayout.WEST);
        panel.add(slider, BorderLayout.CENTER);
        panel.add(valueLabel, BorderLayout.EAST);
        return panel;
    }

    public static JPanel createDirectionPanel(String propName, AbstractImageFilter imageFilter) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        // The stored value is whatever action command DirectionPanel puts on its events.
        ActionListener directionListener = ae -> imageFilter.setParam(propName, ae.getActionCommand());
        String direction = imageFilter.getParams().get(propName);
        // The current value is handed to DirectionPanel to set its initial state.
        DirectionPanel dirPanel = new DirectionPanel(true, direction, directionListener);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        panel.add(dirPanel);
        return panel;
    }

    public static JPanel createFilePanel(String propName, AbstractImageFilter imageFilter) {
        // The description "Images" is also the lastDirectories key. It turns on the image preview
        // and the lastImagesDirectory fallback.
        return createFilePanel(propName, imageFilter, DecoFileTypes.IMAGE_EXTENSIONS, "Images");
    }

    public static JPanel createImagePanel(String key, AbstractImageFilter filter) {
        // This variant uses a different extension list and the listener-object family of panels.
        return createFileChooserPanel(key, filter, ImageFileFilter.IMAGE_EXTENSIONS,
                "Images (*.jpg; *.jpeg; *.gif; *.png)");
    }

    public static JPanel createDecoPanel(String propName, AbstractImageFilter imageFilter) {
        // The description "Decoration" selects the lastDecoDirectory fallback and shows no
        // preview.
        return createFilePanel(propName, imageFilter, DecoFileTypes.DECO_EXTENSIONS, "Decoration");
    }

    /**
     * Browsing starts in the parent directory of the path in the field when that directory exists.
     * For example, "/pics/a.png" starts in "/pics". Otherwise the search falls back to the
     * remembered directory for this description, then to the matching static default. On a
     * confirmed choice, the field and the parameter are both set and the directory is remembered.
     */
    public static JPanel createFilePanel(String propName, AbstractImageFilter imageFilter, String extensions[], String description) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        final JTextField jtfFile = new JTextField(20);
        jtfFile.setText(imageFilter.getParams().get(propName));
        TextComponentUtils.link(jtfFile, path -> imageFilter.setParam(propName, path));

        JButton jbBrowse = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        jbBrowse.setToolTipText(getTrans("Browse") + "...");
        jbBrowse.addActionListener(e -> {
            // Empty or bare-name text gives a null parent, which sends the search to the
            // fallbacks.
            File currentDir = new File(jtfFile.getText()).getParentFile();
            if (currentDir == null || !currentDir.exists()) {
                if (lastDirectories.get(description) != null) {
                    currentDir = lastDirectories.get(description);
                } else if ("Images".equals(description)) {
                    if (lastImagesDirectory != null) {
                        currentDir = lastImagesDirectory;
                    }
                } else if ("Decoration".equals(description)) {
                    if (lastDecoDirectory != null) {
                        currentDir = lastDecoDirectory;
                    }
                }
            }
            ImagePreview preview = null;
            // Only the "Images" description gets a preview accessory; other descriptions pass
            // null.
            if ("Images".equals(description)) {
                preview = new ImagePreview();
            }
            JFileChooser chooser = JFileChooserUtils.showFileChooser(Model.FIRST_MODEL, true, false, extensions, description, currentDir, preview);
            // A null chooser means no file was chosen, so nothing is changed or remembered.
            if (chooser != null) {
                File selectedFile = chooser.getSelectedFile();
                // A chosen directory is remembered as it is, and a chosen file is remembered by
                // its parent.
                lastDirectories.put(description, selectedFile.isDirectory() ? selectedFile : selectedFile.getParentFile());
                jtfFile.setText(selectedFile.getPath());
                imageFilter.setParam(propName, selectedFile.getPath());
            }
        });

        JPanel panel = new JPanel(new MigLayout());
        panel.add(label);
        panel.add(jtfFile, "grow, pushx");
        panel.add(jbBrowse);
        return panel;
    }

    /**
     * The static image and decoration directories are refreshed before the panel is built.
     */
    public static JPanel createFileChooserPanel(String key, AbstractImageFilter filter, String[] extensions,
            String extensionsDescription) {
        imageDirectory = lastImagesDirectory; // the directories the model sets under its own names
        decorationDirectory = lastDecoDirectory;
        JLabel label = new JLabel(filter.getLocalized(key));
        final JTextField textField = new JTextField(20);
        textField.setText(filter.getParams().get(key));
        // Here the listener is added after setText, so loading the initial value does not fire it.
        textField.getDocument().addDocumentListener(new TextDocumentListener(filter, key, textField));
        JButton button = new JButton(translate("Browse") + "...");
        button.addActionListener(new FileChooserListener(textField, extensionsDescription, extensions, filter, key));
        JPanel panel = new JPanel(new BorderLayout(5, 0));
        panel.add(label, BorderLayout.WEST);
        panel.add(textField, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
        return panel;
    }

    /**
     * Add a button to select decoration
     *
     * @param jpFile the decoration panel
     */
    public static void addDecoButton(JPanel jpFile) {
        // Only direct children of the panel are searched. This finds the field in panels from
        // createFilePanel, whose text field is added straight to the panel.
        JTextField jtf = Stream.of(jpFile.getComponents())
                .filter(JTextField.class::isInstance)
                .map(JTextField.class::cast)
                .findFirst()
                .orElse(null);
        // Without a text field there is nothing to fill, so no button is added.
        if (jtf == null) {
            return;
        }
        JButton jbFormat = IconFontSwing.buildButton(GoogleMaterialDesignIcons.FORMAT_PAINT);
        // The menu is rebuilt on each click, so it reflects the decoration categories as they are
        // at that moment. Model.FIRST_MODEL must be a DecorationModel for the cast to succeed.
        jbFormat.addActionListener(e -> {
            DecoCategories categories = new DecoCategories((DecorationModel) Model.FIRST_MODEL, true);
            JPopupMenu menu = new JPopupMenu("Decos");
            for (String c : categories.getCategories(false)) {
                // Each category is selected before its decos are read, and the menu for it is
                // built from that read.
                categories.setSelectedCategory(c);
                JMenu mCategories = new JMenu(c);
                for (String decoPath : categories.getLocalDecos()) {
                    // The menu shows only the part after the last '/'. For example,
                    // "frames/gold.deco" is shown as "gold.deco", but the full path goes into the
                    // field.
                    String shortD = StringUtils.stringAfterLast(decoPath, "/");
                    JMenuItem item = new JMenuItem(shortD);
                    // Only the field's text is set; the parameter follows through whatever
                    // listener or link the field already has.
                    item.addActionListener(ae -> jtf.setText(decoPath));
                    mCategories.add(item);
                }
                menu.add(mCategories);
            }
            // The popup opens just below the button.
            menu.show(jbFormat, 0, jbFormat.getHeight());
        });
        jpFile.add(jbFormat);
    }

    /**
     * The position of the selected choice is stored as a string, not its text, so translations do
     * not affect saved values. Reordering the choices changes what saved indexes mean. With no
     * stored value, the combo keeps its first item. The listener is added after the initial
     * selection, so loading does not write back.
     */
    public static JPanel createChoicePanel(String propName, AbstractImageFilter imageFilter, String[] choices) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        final JComboBox jcbChoice = new JComboBox();
        for (String choice : choices) {
            jcbChoice.addItem(imageFilter.getTrans(choice));
        }
        String index = imageFilter.getParams().get(propName);
        if (index != null && !index.equals("")) {
            // An index outside the list makes setSelectedIndex throw an IllegalArgumentException.
            jcbChoice.setSelectedIndex(Integer.parseInt(index));
        }
        jcbChoice.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        jcbChoice.addActionListener(evt -> imageFilter.setParam(propName, String.valueOf(jcbChoice.getSelectedIndex())));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        panel.add(jcbChoice);
        return panel;
    }

    /**
     * Stores the selected index, like createChoicePanel, but through a ComboBoxListener and
     * without a tooltip.
     */
    public static JPanel createComboPanel(String key, AbstractImageFilter filter, String[] options) {
        JLabel label = new JLabel(filter.getLocalized(key));
        JComboBox combo = new JComboBox();
        for (String option : options) {
            combo.addItem(filter.getLocalized(option));
        }
        String value = filter.getParams().get(key);
        if (value != null && !value.equals("")) {
            combo.setSelectedIndex(Integer.parseInt(value));
        }
        combo.addActionListener(new ComboBoxListener(combo, filter, key));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        panel.add(combo);
        return panel;
    }

    /**
     * Returns the check box itself rather than a panel. Only the exact string "true" selects it,
     * and each click stores "true" or "false".
     */
    public static JComponent createCheckPanel(String propName, AbstractImageFilter imageFilter) {
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setText(imageFilter.getTrans(propName));
        checkBox.setSelected("true".equals(imageFilter.getParams().get(propName)));
        checkBox.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        checkBox.addActionListener(evt -> imageFilter.setParam(propName, String.valueOf(checkBox.isSelected())));
        return checkBox;
    }

    /**
     * This is the listener-object variant, with no tooltip.
     */
    public static JComponent createCheckBox(String key, AbstractImageFilter filter) {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setText(filter.getLocalized(key));
        checkBox.setSelected("true".equals(filter.getParams().get(key)));
        checkBox.addActionListener(new CheckBoxListener(filter, key, checkBox));
        return checkBox;
    }

    /**
     * Unlike createChoicePanel, this stores the untranslated choice key itself. A blank stored
     * value falls back to the filter property named propName, defaulting to the first choice. If
     * no choice matches, no button starts selected.
     */
    public static JPanel createRadioPanel(String propName, AbstractImageFilter imageFilter, String[] choices) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));

        String index = imageFilter.getParams().get(propName);
        if (StringUtils.isBlank(index)) {
            index = imageFilter.getProperty(propName, choices[0]);
        }
        ButtonGroup group = new ButtonGroup();
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        for (final String choice : choices) {
            JRadioButton radioButton = new JRadioButton(imageFilter.getTrans(choice));
            radioButton.setSelected(choice.equals(index));
            // Only SELECTED events write, so the button the group deselects does not overwrite the
            // new value. The listener is added after setSelected, so the initial state is not
            // written back.
            radioButton.addItemListener(evt -> {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    imageFilter.setParam(propName, choice);
                }
            });
            group.add(radioButton);
            panel.add(radioButton);
        }
        return panel;
    }

    public static JPanel createTextFieldPanel(String propName, AbstractImageFilter imageFilter) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        final JTextField jtf = new JTextField(20);
        jtf.setText(imageFilter.getParams().get(propName));
        jtf.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        // The link sends each edit to setParam, and it is set up after the initial text is placed.
        TextComponentUtils.link(jtf, value -> imageFilter.setParam(propName, value));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        panel.add(jtf);
        return panel;
    }

    public static JPanel createTextPanel(String key, AbstractImageFilter filter) {
        JLabel label = new JLabel(filter.getLocalized(key));
        final JTextField textField = new JTextField(20);
        textField.setText(filter.getParams().get(key));
        // Attached after setText, so the initial value does not fire the listener.
        textField.getDocument().addDocumentListener(new TextFieldListener(filter, key, textField));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(label);
        panel.add(textField);
        return panel;
    }

    /**
     * The field is read-only, so the value changes only through the chooser. The chooser starts
     * from Font.decode of the stored string. A null from chooseFont means the dialog was cancelled
     * and nothing changes. Otherwise the encoded font is written to both the field and the
     * parameter.
     */
    public static JPanel createFontPanel(String propName, AbstractImageFilter imageFilter) {
        JLabel label = new JLabel(imageFilter.getTrans(propName));
        // Choose font
        final JTextField jtfFont = new JTextField(20);
        jtfFont.setText(imageFilter.getParams().get(propName));
        jtfFont.setEditable(false);
        jtfFont.setToolTipText(imageFilter.getProperty(propName + ".tooltip", null));
        final JButton jbFont = new JButton(getTrans("Choose") + "...");
        jbFont.addActionListener(e -> {
            Font startFont = Font.decode(imageFilter.getParams().get(propName));
            Font font = JFontChooser.chooseFont(jbFont, startFont, getTrans("Choose font"));
            if (font != null) {
                String fontCode = FontUtils.encodeFont(font);
                jtfFont.setText(fontCode);
                imageFilter.setParam(propName, fontCode);
            }
        });

        JPanel panel = new JPanel(new MigLayout());
        panel.add(label);
        panel.add(jtfFont, "grow, pushx");
        panel.add(jbFont);
        return panel;
    }

    /**
     * Parse X or Y offsets which can be set in pixels or in % or ‰ of the image
     * (width or height depending on orientation X or Y)
     *
     * @param dimension 	the width of the image (or the height depending on
     * the orientation X or Y)
     * @param value 		the value the user selected (ending with an optional % or ‰)
     * @return the value in pixels
     */
    static int parseScaledOffset(int dimension, String value) {
        // A missing offset means no offset.
        if (value == null || value.isEmpty()) {
            return 0;
        }
        // Only the last character is checked, so a value carries at most one unit suffix.
        boolean permille = value.endsWith("‰");
        boolean percent = value.endsWith("%");
        if (permille || percent) {
            value = value.substring(0, value.length() - 1);
        }
        // The number must be an integer; "2.5%" makes parseInt throw.
        int v = Integer.parseInt(value);
        if (permille) {
            // Integer division truncates. With dimension 500, "3‰" gives 1500 / 1000 = 1, and with
            // dimension 200, "25%" gives 50. Values with no suffix are already pixels.
            v = v * dimension / 1000;
        } else if (percent) {
            v = v * dimension / 100;
        }
        // The lower clamp is minus half the dimension, with no upper clamp. With dimension 200,
        // "-80%" gives -160 and is clamped to -100. With dimension 101, the clamp is -50.
        if (v < -(dimension / 2)) { // Offset cannot be bigger than -50%
            v = -(dimension / 2);
        }
        return v;
    }

    /**
     * Converts a possibly suffixed integer against max, like parseScaledOffset but with no null
     * check and no clamping. With max 640, "50%" gives 320 and "50" gives 50.
     */
    static int parsePercentValue(int max, String stringValue) {
        boolean permille = stringValue.endsWith("‰");
        boolean percent = stringValue.endsWith("%");
        if (permille || percent) {
            stringValue = stringValue.substring(0, stringValue.length() - 1);
        }
        int value = Integer.parseInt(stringValue);
        if (permille) {
            value = value * max / 1000;
        } else if (percent) {
            value = value * max / 100;
        }
        return value;
    }

    /**
     * Parse X or Y taking the dimension into account: for example returns 25
     * if the dimension is 100 and the value is 25%
     *
     * @param dimension the width or the height of the image
     * @param value the value in % or ‰
     *
     * @return the float value in pixels
     */
    static float parseScaledFloat(int dimension, String value) {
        // The float version keeps fractions: with dimension 200, "12.5%" gives 25.0. The value
        // must not be null.
        boolean permille = value.endsWith("‰");
        boolean percent = value.endsWith("%");
        if (permille || percent) {
            value = value.substring(0, value.length() - 1);
        }
        float f = Float.parseFloat(value);
        if (permille) {
            f = f * dimension / 1000;
        } else if (percent) {
            f = f * dimension / 100;
        }
        return f;
    }

    /**
     * The bundle path comes from the class name.
     * "com/quabelix/decoration/filter/ParameterPanelFactory" becomes
     * "com/quabelix/decoration/filter/resources/ParameterPanelFactory". A missing key returns the
     * text unchanged, so captions fall back to their source strings.
     */
    private static String getTrans(String text) {
        if (resourceMap == null) {
            String classPath = ParameterPanelFactory.class.getName().replace('.', '/');
            int i = classPath.lastIndexOf("/");
            String bundleName = classPath.substring(0, i + 1) + "resources/" + classPath.substring(i + 1);
            resourceMap = ResourceBundleLoader.loadBundle(bundleName, Locale.getDefault(), ParameterPanelFactory.class.getClassLoader());
        }
        try {
            return resourceMap.getString(text);
        } catch (MissingResourceException mre) {
            return text;
        }
    }

    /**
     * Builds the same bundle path as getTrans but loads it through MessageBundle into its own
     * cache. A missing key returns the key itself.
     */
    static String translate(String key) {
        if (bundle == null) {
            Class<ParameterPanelFactory> clazz = ParameterPanelFactory.class;
            String clazzName = clazz.getName();
            String className = clazzName.substring(clazzName.lastIndexOf(".") + 1);
            String packageName = clazzName.replace('.', '/');
            packageName = packageName.substring(0, packageName.lastIndexOf("/") + 1);
            bundle = MessageBundle.getBundle(packageName + "resources/" + className, Locale.getDefault(),
                    ParameterPanelFactory.class.getClassLoader());
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }
}
