package com.quabelix.ui.components;

import com.quabelix.model.Model;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Components bound to a model parameter.
 */
public final class ParamComponentFactory {

    private ParamComponentFactory() {
    }

    /** A spinner from 1 to max showing the int parameter (12 when unset) and setting it. */
    public static JSpinner getNumberComponent(Model model, String name, int max) {
        // Clamped into 1..max, since a SpinnerNumberModel value outside its bounds throws. An
        // unset parameter gives 12, so a max under 12 gives max.
        int value = Math.max(1, Math.min(max, model.getIntParam(name, 12)));
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, 1, max, 1));
        spinner.addChangeListener(e -> model.setParam(name, String.valueOf(spinner.getValue())));
        model.getChangeListener().addPropertyChangeListener(name, e -> {
            // The first value is the fallback. A new value outside 1..max is ignored, not clamped.
            int newValue = model.getIntParam(name, value);
            if (newValue >= 1 && newValue <= max) {
                spinner.setValue(newValue);
            }
        });
        return spinner;
    }
}
