/*
 * A color chooser panel that edits opacity through a 0–100 percent transparency slider and stores
 * the result as a 0–255 alpha, which callers read with getAlpha. The slider's starting position
 * comes from alpha when buildChooser creates the controls, so setAlpha must be called before then
 * to preset it.
 */
package com.quabelix.decoration.component;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public final class AlphaChooserPanel extends AbstractColorChooserPanel {
    
    private int alpha = 255;
    private String label = "Tranparency";

    public AlphaChooserPanel() {
        // Only the language is checked, so every French locale gets the French label.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            label = "Transparence";
        }
    }

    public final void updateChooser() {
    }

    protected final void buildChooser() {
        JLabel alphaLabel = new JLabel(label);
        // Converts alpha to a transparency percent using integer division: 255 gives 0 %, 128
        // gives 100 - 12800/255 = 100 - 50 = 50 %, and 0 gives 100 %.
        int sliderValue = 100 - (alpha * 100 / 255);
        JLabel sliderLabel = new JLabel(sliderValue + " %");
        JSlider slider = new JSlider(0, 100);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        slider.setMinorTickSpacing(10);
        slider.setValue(sliderValue);
        slider.addChangeListener(e -> {
            int value = slider.getValue();
            sliderLabel.setText(value + " %");
            // This is the reverse of the conversion above: 50 % gives 255 - 12750/100 = 128. Both
            // divisions truncate, so a round trip can move alpha by one, for example 200 → 22 % →
            // 199.
            alpha = 255 - (value * 255 / 100);
        });
        setLayout(new BorderLayout(5, 0));
        add(alphaLabel, BorderLayout.WEST);
        add(slider, BorderLayout.CENTER);
        add(sliderLabel, BorderLayout.EAST);
    }

    public final String getDisplayName() {
        return label;
    }

    public final Icon getSmallDisplayIcon() {
        return null;
    }

    public final Icon getLargeDisplayIcon() {
        return null;
    }

    public final int getAlpha() {
        return alpha;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
