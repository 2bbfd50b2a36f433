package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.image.BufferedImageOp;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class JHLabsFilter extends AbstractImageFilter {

	private String filterName;
	private Map<String, String> paramTypes;

	public final void setFilterName(String filterName) {
		this.filterName = filterName;
		try {
			Class filterClass = Class.forName("com.jhlabs.image." + filterName + "Filter");
			initialize((BufferedImageOp) filterClass.newInstance());
		} catch (Exception ex) {
			System.err.println("Name: " + filterName);
			ex.printStackTrace();
		}
	}

	public final String getFilterName() {
		return filterName;
	}

	@Override
	public String getName() {
		String name = null;
		try {
			name = getBundle().getString(filterName + ".Name");
		} catch (MissingResourceException ex) {
			name = filterName;
		}
		return name;
	}

	@Override
	public String getDescription() {
		String desc = null;
		try {
			desc = getBundle().getString(filterName + ".Description");
		} catch (MissingResourceException ex) {
			desc = "The " + getName() + " filter.";
		}
		return desc;
	}

	@Override
	protected final String getLocalized(String key) {
		try {
			return getBundle().getString(filterName + "." + key);
		} catch (MissingResourceException ex) {
			// Fall back to the default lookup
		}
		return super.getLocalized(key);
	}

	@Override
	public JPanel getUserInterface() {
		String[] paramNames = null;
		try {
			ResourceBundle bundle = getBundle();
			String s = bundle.getString(filterName + ".Parameters");
			paramNames = s.split(";");
		} catch (MissingResourceException ex) {
			paramNames = new String[0];
		}
		List<JComponent> params = new ArrayList<JComponent>();
		for (String key : paramNames) {
			String type = getParamType(key);
			JComponent comp = null;
			if (type.equals("pixels")) {
				comp = ParameterPanelFactory.createNumberPanel(key, this, 0, 256, false);
			} else if (type.equals("floatPixels")  || type.equals("float")) {
				comp = ParameterPanelFactory.createNumberPanel(key, this, 0f, 256f, false);
			} else if (type.equals("percent")) {
				comp = ParameterPanelFactory.createPercentPanel(key, this);
			} else if (type.equals("color") || type.equals("paint")) {
				comp = ParameterPanelFactory.createColorPanel(key, this);
			} else if (type.equals("boolean")) {
				comp = ParameterPanelFactory.createCheckBox(key, this);
			} else if (type.equals("angle")) {
				comp = ParameterPanelFactory.createAnglePanel(key, this);
			} else if (type.startsWith("{")) { // Enums
				comp = ParameterPanelFactory.createComboPanel(key, this, type.substring(1, type.length() - 1).split(";"));
			} else {
				comp = ParameterPanelFactory.createTextPanel(key, this);
			}
			params.add(comp);
		}
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout(5));
		for (JComponent comp: params) {
			panel.add(comp);
		}
		return panel;
	}

	private String getParamType(String key) {
		if (paramTypes == null) {
			paramTypes = new LinkedHashMap<String, String>();
			Enumeration<String> keys = getBundle().getKeys();
			while (keys.hasMoreElements()) {
				String name = keys.nextElement();
				if (name.startsWith(filterName + ".") && name.endsWith(".type")) {
					String keyName = name.substring(filterName.length() + 1, name.length() - 5);
					String type = getBundle().getString(name);
					paramTypes.put(keyName, type);
					// Set default values
					String def = null;
					try {
						def = getBundle().getString(filterName + "." + keyName + ".default");
					} catch (MissingResourceException ex) {
						// No default value
					}
					if (getParams().get(keyName) == null && def == null) {
						try {
							Method mParamValue;
							mParamValue = getFilter().getClass().getMethod("get" + keyName);
							Object value = mParamValue.invoke(getFilter());
							if (type.equals("percent")) {
								value = (int)((Float)value * 100f);
							} else if (type.equals("angle")) {
								value = (int)Math.toDegrees((Float)value);
							} else if (type.equals("color")) {
								value = "#" + ImageUtils.toHex8((Integer) value, true);
							}
							setParam(keyName, String.valueOf(value));
						} catch (Exception ex) {
							System.err.println("Param: " + keyName + "; Type: " + type);
							ex.printStackTrace();
						}
					}
				}
			}
		}
		String type = paramTypes.get(key);
		if (type == null) {
			// Verify if there is a get method
			Method mParamValue;
			try {
				mParamValue = getFilter().getClass().getMethod("get" + key);
				Class<?> returnType = mParamValue.getReturnType();
				if (returnType.isAssignableFrom(boolean.class)) {
					type = "boolean";
				} else if (returnType.isAssignableFrom(int.class)) {
					type = "pixels";
				} else if (returnType.isAssignableFrom(float.class)) {
					type = "float";
				}
				Object value = mParamValue.invoke(getFilter());
				// A float up to 1 is taken as a percentage
				if (value instanceof Float && (Float) value <= 1.0f) {
					type = "percent";
					value = (int) ((Float) value * 100f);
				}
				paramTypes.put(key, type);
				if (getParams().get(key) == null) {
					setParam(key, String.valueOf(value));
				}
			} catch (Exception ex) {
				System.err.println("Param: " + key);
				ex.printStackTrace();
			}
		}
		return type;
	}

	@Override
	public void setParam(String key, String value) {
		if (key.startsWith(filterName + ".")) {
			key = key.substring(filterName.length() + 1);
		}
		if (key.indexOf(".") != -1) {
			return; // Metadata
		}
		super.setParam(key, value); // Set the value locally
		String type = getParamType(key);
		try {
			Method method;
			if (type == null) {
				return;
			} else if (type.equals("pixels") || type.equals("integer") || type.startsWith("{")) { // Method with int param
				method = getFilter().getClass().getMethod("set" + key, Integer.TYPE);
				Integer i = new Integer(value);
				method.invoke(getFilter(), i);
			} else if (type.equals("floatPixels") || type.equals("float")) { // Method with float param
				method = getFilter().getClass().getMethod("set" + key, Float.TYPE);
				Float f = new Float(value);
				method.invoke(getFilter(), f);
			} else if (type.equals("percent")) { // Method with float param from a % value
				method = getFilter().getClass().getMethod("set" + key, Float.TYPE);
				float f = Integer.parseInt(value) / 100f;
				method.invoke(getFilter(), f);
			} else if (type.equals("color")) { // Method with Color param
				method = getFilter().getClass().getMethod("set" + key, Integer.TYPE);
				Color color = ImageUtils.parseColor(value, true);
				int argb = color.getRGB();
				method.invoke(getFilter(), (int)argb);
			} else if (type.equals("paint")) { // Method with Paint param
				method = getFilter().getClass().getMethod("set" + key, Paint.class);
				Color color = ImageUtils.parseColor(value, true);
				method.invoke(getFilter(), color);
			} else if (type.equals("boolean")) { // Method with boolean param
				method = getFilter().getClass().getMethod("set" + key, Boolean.TYPE);
				Boolean b = new Boolean(value);
				method.invoke(getFilter(), b);
			} else if (type.equals("angle")) { // Method with float param from an degree angle
				method = getFilter().getClass().getMethod("set" + key, Float.TYPE);
				float angle = (float) Math.toRadians(Integer.parseInt(value));
				method.invoke(getFilter(), angle);
			}
		} catch (Exception ex) {
			System.err.println("Param: " + key);
			ex.printStackTrace();
		}
	}

	@Override
	public String toEffect() {
		if (getParams() == null || getParams().isEmpty()) {
			return filterName;
		}
		Set<Map.Entry<String, String>> entries = getParams().entrySet();
		String p = "[";
		for (Map.Entry<String, String> param: entries) {
			String key = param.getKey();
			String value = param.getValue();
			p += key + "=" + value + ";";
		}
		// Remove last ;
		p = p.substring(0, p.length() - 1) + "]";
		return filterName + p;
	}
}
