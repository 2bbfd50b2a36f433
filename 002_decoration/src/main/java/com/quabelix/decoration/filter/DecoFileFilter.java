package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageFileFilter;

import java.io.File;
import java.net.URL;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Apply the filters defined in another deco file
 */
public class DecoFileFilter extends AbstractImageFilter implements FileUrlListener {

	/**
	 * Constructor
	 */
	public DecoFileFilter() {
		super(new DecoFileOp());
	}

	/**
	 * Interface for user interaction
	 */
	@Override
	public JPanel getUserInterface() {
		JPanel filePanel = ParameterPanelFactory.createFileChooserPanel("DecoURL", this, ImageFileFilter.DECO_EXTENSIONS, "Decoration (*.deco)");

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout(5));
		mainPanel.add(filePanel);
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
		DecoFileOp filter = (DecoFileOp) getFilter();
		if (name.equals("DecoURL")) {
			if (!value.startsWith("http://") && !value.startsWith("https://") && !value.startsWith("effects://")
					&& new File(value).exists()) {
				value = new File(value).toURI().toString();
				filter.setDecoUrl(value);
			} else {
				filter.setDecoUrl(value);
			}
		}
	}
	
	public final void setFileUrl(URL url) {
		DecoFileOp filter = (DecoFileOp) getFilter();
		filter.setImageUrl(url.toString());
	}
}
