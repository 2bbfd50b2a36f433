/*
 * Wraps an AntiAliasingOp as a configurable filter: the panel edits Iterations (1 to 20) and
 * BordersOnly, and each setParam call records the value and pushes it into the op.
 */
package com.quabelix.decoration.filter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Anti-aliasing filter
 */
public class AntiAliasingFilter extends AbstractImageFilter {

	public AntiAliasingFilter() {
		super(new AntiAliasingOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel iterationPanel = ParameterPanelFactory.createNumberPanel(
				"Iterations", this, 1, 20, false);
		JComponent bordersOnlyPanel = ParameterPanelFactory.createCheckPanel(
				"BordersOnly", this);
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		panel.add(iterationPanel);
		panel.add(bordersOnlyPanel);
		return panel;
	}

	@Override
	public void setParam(String paramName, String value) {
		// Bundle defaults reach this method during construction, and getFilter already returns the
		// op then. Iterations must be integer text, or parseInt throws; any BordersOnly value but
		// exactly "true" turns it off.
		super.setParam(paramName, value);
		AntiAliasingOp op = (AntiAliasingOp) getFilter();
		if (paramName.equals("Iterations")) {
			op.setIterations(Integer.parseInt(value));
		} else if (paramName.equals("BordersOnly")) {
			op.setBordersOnly("true".equals(value));
		}
	}

}
