package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageFileFilter;

import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Apply an image as overlay
 */
public class EffectOverFilter extends AbstractImageFilter implements FileUrlListener {

	private static final String[] styles = new String[] { "Mosaic", "Centered",
			"Streched" };

	/**
	 * Constructor
	 */
	public EffectOverFilter() {
		super(new EffectOverOp());
	}

	/**
	 * Interface for user interaction
	 */
	@Override
	public JPanel getUserInterface() {
		JPanel urlPanel = ParameterPanelFactory.createFileChooserPanel("DecoURL", this, ImageFileFilter.DECO_EXTENSIONS, "Decoration (*.deco)");
		JPanel thicknessPanel = ParameterPanelFactory.createIntegerPanel("Thickness",
				this);
		JPanel stylePanel = ParameterPanelFactory.createComboPanel("Style", this, styles);
		JComponent abovePanel = ParameterPanelFactory.createCheckBox("Above", this);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout(5));
		mainPanel.add(urlPanel);
		mainPanel.add(thicknessPanel);
		mainPanel.add(stylePanel);
		mainPanel.add(abovePanel);
		return mainPanel;
	}

	/**
	 * Set parameter value
	 * @param name parameter name
	 * @param value the value
	 */
	@Override
	public void setParam(String name, String value) {
		super.setParam(name, value);
		EffectOverOp filter = (EffectOverOp) getFilter();
		if (name.equals("DecoURL")) {
			if (!value.startsWith("http://") && !value.startsWith("https://") && !value.startsWith("effects://")
					&& new File(value).exists()) {
				value = new File(value).toURI().toString();
				filter.setDecoUrl(value);
			} else {
				filter.setDecoUrl(value);
			}
		} else if (name.equals("Thickness")) {
			filter.setThickness(value);
		} else if (name.equals("Style")) {
			int index = Integer.parseInt(value);
			filter.setStyle(styles[index]);
		} else if (name.equals("Above")) {
			filter.setAbove("true".equals(value));
		} else if (name.equals("Transparency")) {
			filter.setOpacity(1.0f - Integer.parseInt(value) / 100f);
		}
	}
	
	public final void setFileUrl(URL url) {
		EffectOverOp filter = (EffectOverOp) getFilter();
		filter.setImageUrl(url.toString());
	}
}
