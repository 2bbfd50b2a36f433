/*
 * Turns the slider's transparency percentage into the panel's alpha and shows the percentage
 * beside the slider.
 */
package com.quabelix.decoration.component;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SliderChangeListener implements ChangeListener {
	private JSlider slider;
	private JLabel label;
	private TransparentColorPanel panel;
	
	SliderChangeListener(TransparentColorPanel panel, JSlider slider,
			JLabel label) {
		this.panel = panel;
		this.slider = slider;
		this.label = label;
	}
	
	/** {@inheritDoc} */
	@Override
	public final void stateChanged(ChangeEvent e) {
		int alphaPercent = slider.getValue();
		label.setText(alphaPercent + " %");
		// Integer math maps 0 % to 255 (opaque), 100 % to 0, and 50 % to 255 - 127 = 128.
		panel.alpha = 255 - (255 * alphaPercent) / 100;
	}
}
