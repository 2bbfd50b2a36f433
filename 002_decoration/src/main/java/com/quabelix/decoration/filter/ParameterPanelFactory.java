package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.DirectionPanel;
import com.quabelix.decoration.component.ImageFileFilter;
import com.quabelix.decoration.component.ImageUtils;
import com.quabelix.decoration.component.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.swingx.color.ColorUtil;

public class ParameterPanelFactory {

	static Map<String, File> lastDirectories = new HashMap<String, File>();
	public static File decorationDirectory = null;
	public static File imageDirectory = null;
	private static ResourceBundle bundle = null;

	public static JPanel createColorPanel(String key, AbstractImageFilter filter) {
		JLabel label = new JLabel(filter.getLocalized(key));
		final JTextField textField = new JTextField(10);
		// Add listener for text change
		textField.getDocument().addDocumentListener(new ColorTextListener(textField, filter, key));
		String colorCode = filter.getParams().get(key);
		Color color = ImageUtils.parseColor(colorCode, true);
		textField.setBackground(ColorUtil.removeAlpha(color));
		textField.setText(ImageUtils.toHtmlColor(color));
		// Create button
		JButton button = new JButton(translate("Choose") + "...");
		button.addActionListener(new ColorChooserListener(filter, key, textField));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel.add(label);
		panel.add(textField);
		panel.add(button);
		return panel;
	}

	public static JPanel createIntegerPanel(String key, AbstractImageFilter filter) {
		return createNumberPanel(key, filter, new Integer(0), new Integer(10000), true);
	}

	public static JPanel createNumberPanel(String key, AbstractImageFilter filter, Number min, Number max,
			boolean addUnit) {
		JLabel label = new JLabel(filter.getLocalized(key));
		SpinnerNumberModel model = null;
		// Read last value
		String value = filter.getParams().get(key);
		if (value == null) {
			value = "0";
		}
		boolean percent = value.endsWith("%");
		if (percent) {
			value = value.substring(0, value.length() - 1);
		}
		boolean thousand = value.endsWith("‰");
		if (thousand) {
			value = value.substring(0, value.length() - 1);
		}
		if (min instanceof Integer) {
			model = new SpinnerNumberModel(new Integer(value), (Integer) min, (Integer) max, new Integer(1));
		} else {
			model = new SpinnerNumberModel(new Float(value), (Float) min, (Float) max, new Float(0.5f));
		}
		JSpinner spinner = new JSpinner(model);
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) spinner.getEditor();
		editor.getTextField().setColumns(5);
		JComboBox percentBox = new JComboBox();
		percentBox.addItem(translate("pixels"));
		percentBox.addItem("%");
		percentBox.addItem("‰");
		if (percent) {
			percentBox.setSelectedIndex(1);
		}
		if (thousand) {
			percentBox.setSelectedIndex(2);
		}
		spinner.addChangeListener(new SpinnerChangeListener(spinner, percentBox, filter, key));
		percentBox.addActionListener(new UnitActionListener(spinner, percentBox, filter, key));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel.add(label);
		panel.add(spinner);
		if (addUnit)
			panel.add(percentBox);
		return panel;
	}

	public static JPanel createPercentPanel(String key, AbstractImageFilter filter) {
		return createSliderPanel(key, filter, 100);
	}

	public static JPanel createSliderPanel(String key, AbstractImageFilter filter, int max) {
		JLabel label = new JLabel(filter.getLocalized(key));
		final JSlider slider = new JSlider(0, max);
		slider.setPaintTicks(true);
		slider.setPaintTrack(true);
		slider.setPaintLabels(true);
		slider.setMinorTickSpacing(10);
		String value = filter.getParams().get(key);
		if (value.length() < 3) {
			value = " " + value;
		}
		final JLabel valueLabel = new JLabel(value + " %");
		String strVal = filter.getParams().get(key);
		slider.setValue(new Integer(strVal));
		slider.addChangeListener(new PercentSliderListener(slider, valueLabel, filter, key));
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(label, BorderLayout.WEST);
		panel.add(slider, BorderLayout.CENTER);
		panel.add(valueLabel, BorderLayout.EAST);
		return panel;
	}

	public static JPanel createAnglePanel(String key, AbstractImageFilter filter) {
		JLabel label = new JLabel(filter.getLocalized(key));
		final JSlider slider = new JSlider(0, 360);
		slider.setPaintTicks(true);
		slider.setPaintTrack(true);
		slider.setPaintLabels(true);
		slider.setMinorTickSpacing(15);
		slider.setMajorTickSpacing(45);
		slider.setSnapToTicks(true);
		String value = filter.getParams().get(key);
		if (value.length() < 3) {
			value = "  " + value;
		}
		final JLabel valueLabel = new JLabel(value + " °");
		String strVal = filter.getParams().get(key);
		slider.setValue(new Integer(strVal));
		slider.addChangeListener(new AngleSliderListener(slider, valueLabel, filter, key));
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(label, BorderLayout.WEST);
		panel.add(slider, BorderLayout.CENTER);
		panel.add(valueLabel, BorderLayout.EAST);
		return panel;
	}

	public static JPanel createDirectionPanel(String key, AbstractImageFilter filter) {
		JLabel label = new JLabel(filter.getLocalized(key));
		ActionCommandListener listener = new ActionCommandListener(filter, key);
		String value = filter.getParams().get(key);
		DirectionPanel directionPanel = new DirectionPanel(true, value, listener);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel.add(label);
		panel.add(directionPanel);
		return panel;
	}

	public static JPanel createImagePanel(String key, AbstractImageFilter filter) {
		return createFileChooserPanel(key, filter, ImageFileFilter.IMAGE_EXTENSIONS,
				"Images (*.jpg; *.jpeg; *.gif; *.png)");
	}

	public static JPanel createFileChooserPanel(String key, AbstractImageFilter filter, String[] extensions,
			String extensionsDescription) {
		JLabel label = new JLabel(filter.getLocalized(key));
		final JTextField textField = new JTextField(20);
		textField.setText(filter.getParams().get(key));
		textField.getDocument().addDocumentListener(new TextDocumentListener(filter, key, textField));
		JButton button = new JButton(translate("Browse") + "...");
		button.addActionListener(new FileChooserListener(textField, extensionsDescription, extensions, filter, key));
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(label, BorderLayout.WEST);
		panel.add(textField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		return panel;
	}

	public static JPanel createComboPanel(String key, AbstractImageFilter filter, String[] options) {
		JLabel label = new JLabel(filter.getLocalized(key));
		JComboBox combo = new JComboBox();
		for (String option : options) {
			combo.addItem(filter.getLocalized(option));
		}
		String value = filter.getParams().get(key);
		if (value != null && !value.equals("")) {
			combo.setSelectedIndex(Integer.parseInt(value));
		}
		combo.addActionListener(new ComboBoxListener(combo, filter, key));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel.add(label);
		panel.add(combo);
		return panel;
	}

	public static JComponent createCheckBox(String key, AbstractImageFilter filter) {
		JCheckBox checkBox = new JCheckBox();
		checkBox.setText(filter.getLocalized(key));
		checkBox.setSelected("true".equals(filter.getParams().get(key)));
		checkBox.addActionListener(new CheckBoxListener(filter, key, checkBox));
		return checkBox;
	}

	public static JPanel createTextPanel(String key, AbstractImageFilter filter) {
		JLabel label = new JLabel(filter.getLocalized(key));
		final JTextField textField = new JTextField(20);
		textField.setText(filter.getParams().get(key));
		textField.getDocument().addDocumentListener(new TextFieldListener(filter, key, textField));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel.add(label);
		panel.add(textField);
		return panel;
	}

	public static JPanel createFontPanel(String key, AbstractImageFilter filter) {
		JLabel label = new JLabel(filter.getLocalized(key));
		final JTextField textField = new JTextField(20);
		textField.setText(filter.getParams().get(key));
		textField.setEditable(false);
		JButton button = new JButton(translate("Choose") + "...");
		button.addActionListener(new FontChooserListener(filter, key, textField));
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(label, BorderLayout.WEST);
		panel.add(textField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		return panel;
	}

	static int parsePercentValue(int max, String stringValue) {
		boolean promile = stringValue.endsWith("‰");
		boolean percent = stringValue.endsWith("%");
		if (promile || percent) {
			stringValue = stringValue.substring(0, stringValue.length() - 1);
		}
		int value = Integer.parseInt(stringValue);
		if (promile) {
			value = value * max / 1000;
		} else if (percent) {
			value = value * max / 100;
		}
		return value;
	}

	static String translate(String key) {
		if (bundle == null) {
			Class<ParameterPanelFactory> clazz = ParameterPanelFactory.class;
			String clazzName = clazz.getName();
			String className = clazzName.substring(clazzName.lastIndexOf(".") + 1);
			String packageName = clazzName.replace('.', '/');
			packageName = packageName.substring(0, packageName.lastIndexOf("/") + 1);
			bundle = MessageBundle.getBundle(packageName + "resources/" + className, Locale.getDefault(),
					ParameterPanelFactory.class.getClassLoader());
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}
}
