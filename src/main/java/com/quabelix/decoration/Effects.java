/*
 * Starts the effects variant: the model is created in EFFECTS mode with saved settings loaded
 * before the EffectsPanel is built on it.
 */
package com.quabelix.decoration;

import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.util.CollectionUtils;

import javax.swing.JPanel;

public final class Effects extends Application {

	protected final Model createModel() {
		DecorationModel model = new DecorationModel(this, DecorationModel.AppMode.EFFECTS);
		DecorationXml.loadSettings(model);
		return model;
	}

	protected final JPanel createUserInterface() {
		return new EffectsPanel((DecorationModel) getModel());
	}

	@Override
	public final String[] getParameterNames() {
		// Appends "Effect" to the inherited parameter names.
		return (String[]) CollectionUtils.addToArray(super.getParameterNames(), new String[] { "Effect" });
	}

	public static void main(String[] args) {
		startUpApplication(args);
	}

}
