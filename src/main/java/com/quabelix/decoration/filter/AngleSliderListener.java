/*
 * Mirrors a slider's integer position into a degree label and into one filter parameter each time
 * the slider's state changes.
 */
package com.quabelix.decoration.filter;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class AngleSliderListener implements ChangeListener {

	private JSlider slider;
	private JLabel valueLabel;
	private AbstractImageFilter filter;
	private String key;

	AngleSliderListener(JSlider slider, JLabel valueLabel, AbstractImageFilter filter, String key) {
		this.slider = slider;
		this.valueLabel = valueLabel;
		this.filter = filter;
		this.key = key;
	}

	public final void stateChanged(ChangeEvent e) {
		String value = String.valueOf(slider.getValue());
		// Only the label gets the degree suffix, so position 45 shows "45 °" while the parameter
		// is set to "45".
		valueLabel.setText(value + " °");
		filter.setParam(key, value);
	}
}
