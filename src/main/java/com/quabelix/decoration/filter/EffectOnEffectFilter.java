/*
 * Exposes an EffectOnEffectOp with two decoration pickers and passes it the image location that
 * DecoFileOp hands to FileLocationAware filters.
 */
package com.quabelix.decoration.filter;

import java.net.URL;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * A filter that apply an effect on an other effect
 *
 */
public class EffectOnEffectFilter extends AbstractImageFilter implements FileLocationAware {

	public EffectOnEffectFilter() {
		super(new EffectOnEffectOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel deco1 = ParameterPanelFactory.createDecoPanel("Effect1", this);
		JPanel deco2 = ParameterPanelFactory.createDecoPanel("Effect2", this);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(2));
		panel.add(deco1);
		panel.add(deco2);
		return panel;
	}

	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		// Only Effect1 and Effect2 are forwarded; other names stay in the base class store.
		EffectOnEffectOp op = (EffectOnEffectOp) getFilter();
		if (name.equals("Effect1"))
			op.setEffect1(value);
		else if (name.equals("Effect2"))
			op.setEffect2(value);
	}

	@Override
	public void setFileLocation(URL url) {
		// Need to pass the url to the filter operation
		EffectOnEffectOp op = (EffectOnEffectOp) getFilter();
		// The op keeps the location as a string, and a null URL becomes null.
		op.setImageUrl(url == null ? null : url.toString());
	}
	
}
