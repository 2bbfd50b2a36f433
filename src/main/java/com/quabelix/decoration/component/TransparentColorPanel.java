/*
 * Adds a transparency tab to a color chooser whose 0 to 100 percent slider sets the alpha field
 * through SliderChangeListener.
 */
package com.quabelix.decoration.component;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/** Transparent color panel to be added to a JColorChooser
 * 
 */

public class TransparentColorPanel extends AbstractColorChooserPanel {
	/**
	 * 255 is fully opaque, shown as 0 %.
	 */
	int alpha = 255;
	private String title = "Tranparency";
	
	/**
	 * The tab title switches to French when the default locale's language is fr.
	 */
	public TransparentColorPanel() {
		if (Locale.getDefault().getLanguage().equals("fr"))
			title = "Transparence";
	}
	
	/** {@inheritDoc} */
	@Override
	public void updateChooser() {
	}

	/** {@inheritDoc} */
	@Override
	protected void buildChooser() {
		// Create components
		JLabel alphaLabel = new JLabel(title);
		// Inverse of the listener's mapping: alpha 255 gives 0 %, and alpha 128 gives 100 -
		// 12800/255 = 100 - 50 = 50 %.
		int percentage = 100 - 100 * alpha / 255;
		JLabel percentageLabel = new JLabel(percentage + " %");
		JSlider alphaSlider = new JSlider(0, 100);
		alphaSlider.setPaintTicks(true);
		alphaSlider.setPaintTrack(true);
		alphaSlider.setPaintLabels(true);
		alphaSlider.setMinorTickSpacing(10);
		alphaSlider.setValue(percentage);
		alphaSlider.addChangeListener(new SliderChangeListener(this,
				alphaSlider, percentageLabel));
		// Build panel layout
		setLayout(new BorderLayout(5, 0));
		add(alphaLabel, BorderLayout.WEST);
		add(alphaSlider, BorderLayout.CENTER);
		add(percentageLabel, BorderLayout.EAST);
	}
	
	/** {@inheritDoc} */
	@Override
	public String getDisplayName() {
		return title;
	}

	/** {@inheritDoc} */
	@Override
	public Icon getSmallDisplayIcon() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Icon getLargeDisplayIcon() {
		return null;
	}

	public int getAlpha() {
		return alpha;
	}

	/**
	 * Reaches the slider only if called before buildChooser, which reads alpha once.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
}
