/*
 * Builds a form for the output settings held by the model's file namer: a rename suffix, an
 * overwrite policy, a save format and a quality from 0 to 100. The constructor lays out the
 * labelled controls and loads them from the OutputSettings object, and ok() writes the edited
 * values back into that same object. Both combo boxes are tied to enums by position, so the
 * selected index and the enum ordinal are used interchangeably in both directions.
 */
package com.quabelix.decoration;

import com.quabelix.ui.components.ComponentFactory;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Save Options panel / tab
 * Panel to edit the output options
 */
public final class OutputOptionsPanel extends JPanel {

    /**
     * Supplies the localized strings and the OutputSettings object that the constructor reads and
     * ok() updates.
     */
    private DecorationModel application;
    private JComboBox overwriteCombo;
    private JComboBox formatCombo;
    private JSlider qualitySlider;
    private JTextField renameSuffixField;

    /**
     * Creates new panel
     */
    public OutputOptionsPanel(DecorationModel application) {
        this.application = application;
        setName("OutputOptionsPanel");
        JPanel header = ComponentFactory.createHeader(application.getRscString(this, "SaveOptions.title"), //$NON-NLS-1$
                application.getRscString(this, "SaveOptions.description")); //$NON-NLS-1$
        JLabel suffixLabel = new JLabel(application.getRscString(this, "RenameSuffix"));
        renameSuffixField = new JTextField(10);
        renameSuffixField.setToolTipText(application.getRscString(this, "RenameSuffix.toolTipText"));
        JLabel overwriteLabel = new JLabel(application.getRscString(this, "Overwrite"));
        // The order of these four entries must match the declaration order of
        // OutputSettings.OverwritePolicy, because the selection is converted with ordinal() on
        // load and values()[index] on OK.
        String[] overwriteValues = {application.getRscString(this, "Ask"), application.getRscString(this, "Always"),//$NON-NLS-1$ //$NON-NLS-2$
            application.getRscString(this, "Never"), application.getRscString(this, "Rename")}; //$NON-NLS-1$ //$NON-NLS-2$
        overwriteCombo = new JComboBox(overwriteValues);
        JLabel saveFormatLabel = new JLabel(application.getRscString(this, "SaveFormat"));
        // Only the first entry is localized; the entries must follow the declaration order of
        // OutputSettings.SaveFormat for the same index-to-ordinal mapping.
        String[] formatValues = {application.getRscString(this, "AsInput"), "jpeg", "png", "bmp"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        formatCombo = new JComboBox(formatValues);
        formatCombo.setToolTipText(application.getRscString(this, "SaveFormat.toolTipText"));
        JLabel qualityLabel = new JLabel(application.getRscString(this, "Quality"));
        qualitySlider = new JSlider();
        // With the default 0 to 100 range, ticks and labels appear at 0, 20, 40, 60, 80 and 100;
        // the initial 80 is replaced by the stored quality further down.
        qualitySlider.setMajorTickSpacing(20);
        qualitySlider.setPaintLabels(true);
        qualitySlider.setPaintTicks(true);
        qualitySlider.setValue(80);
        header.setName("jxhSaveOptions"); // NOI18N
        suffixLabel.setName("jlRenameSuffix"); // NOI18N
        overwriteLabel.setName("jlOverwrite"); // NOI18N
        qualityLabel.setName("jlQuality"); // NOI18N
        qualitySlider.setName("jsQuality"); // NOI18N
        // Each label and control pair forms one MigLayout row ended by wrap, while the header
        // spans the whole first row.
        setLayout(new MigLayout());
        add(header, "span, wrap"); //$NON-NLS-1$
        add(suffixLabel);
        add(renameSuffixField, "wrap"); //$NON-NLS-1$
        add(overwriteLabel);
        add(overwriteCombo, "wrap"); //$NON-NLS-1$
        add(saveFormatLabel);
        add(formatCombo, "wrap"); //$NON-NLS-1$
        // top keeps the label level with the top of the slider, which is taller because it also
        // paints tick labels.
        add(qualityLabel, "top"); //$NON-NLS-1$
        add(qualitySlider, "growx"); //$NON-NLS-1$

        OutputSettings settings = application.getFileNamer();
        renameSuffixField.setText(settings.getRenameSuffix());
        overwriteCombo.setSelectedIndex(settings.getOverwritePolicy().ordinal());
        // The cast drops any fractional part, so a stored 79.6 shows as 79.
        qualitySlider.setValue((int) settings.getOutputQuality());
        formatCombo.setSelectedIndex(settings.getSaveFormat().ordinal());
    }

    /**
     * Set Save Options on OK click
     */
    public final void ok() {
        // Every field is written back in one pass without validation, so an empty suffix field is
        // stored as an empty string.
        OutputSettings settings = application.getFileNamer();
        settings.setRenameSuffix(renameSuffixField.getText());
        settings.setOutputQuality(qualitySlider.getValue());

        // values()[index] reverses the ordinal() mapping used when the panel was filled.
        settings.setSaveFormat(OutputSettings.SaveFormat.values()[formatCombo.getSelectedIndex()]);
        settings.setOverwritePolicy(OutputSettings.OverwritePolicy.values()[overwriteCombo.getSelectedIndex()]);
    }
}
