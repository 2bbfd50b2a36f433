/*
 * Wraps any image filter class from the JHLabs library, loaded by name through reflection, and
 * exposes its settings as string parameters with a generated Swing panel. Each parameter's type
 * comes from a "<name>.<param>.type" bundle entry or is inferred from the filter's getter return
 * type. Types are cached in an insertion-ordered map built on the first lookup. setParam stores
 * the string, converts it by type and pushes it into the filter through the matching setter.
 * computePixels later resolves relative pixel values against a real image. initFilter must run
 * before other calls, because they all read the loaded filter and its name.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.LogManager;
import com.quabelix.ui.ColorUtils;
import com.quabelix.util.StringUtils;
import com.jhlabs.image.Colormap;
import com.jhlabs.image.LinearColormap;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Class to be used for any filter from the JHLabs library
 */
public class JHLabsFilter extends AbstractImageFilter {

	/**
	 * Short filter name, e.g. "Gaussian" for GaussianFilter; it prefixes every bundle key this
	 * class reads.
	 */
	private String name;
	/**
	 * Parameter name to type string, built lazily by getParamType; insertion order follows the
	 * bundle's key enumeration.
	 */
	private Map<String, String> paramTypes;
	/**
	 * Same value as name; only getLocalized reads it.
	 */
	private String filterName;

	public JHLabsFilter() {
	}

	public JHLabsFilter(String name) {
		initFilter(name);
	}

	public void initFilter(String name) {
		this.name = name;
		this.filterName = name;
		try {
			// The class is found by convention, e.g. "Gaussian" loads
			// com.jhlabs.image.GaussianFilter; a missing class or one that is not a
			// BufferedImageOp lands in the catch below and leaves no filter set.
			Class<?> filterClass = Class.forName("com.jhlabs.image." + name + "Filter");
			initFilter((BufferedImageOp) filterClass.newInstance());
			// Set the parameters with their defaults, as the Java filters have theirs
			for (String parameter : getProperty(name + ".Parameters", "").split(";")) {
				if (!parameter.isEmpty()) {
					// Called only for its side effect: the first call builds the type map and
					// seeds each parameter with a default read from the filter.
					getParamType(parameter);
				}
			}
		} catch (Exception e) {
			LogManager.logInfo("JHLabsFilter Name: " + name);
			LogManager.logError(e);
		}
	}

	/**
	 * Returns the filter name (without the "Filter" suffix)
	 */
	public String getFilterName() {
		return name;
	}

	@Override
	public String getName() {
		String nm;
		try {
			// Display name from the bundle, falling back to the raw filter name.
			nm = getFilterBundle().getString(name + ".Name");
		} catch (MissingResourceException mre) {
			nm = name;
		}
		return nm;
	}

	@Override
	public String getDescription() {
		String desc;
		try {
			desc = getFilterBundle().getString(name + ".Description");
		} catch (MissingResourceException mre) {
			desc = "The " + getName() + " filter.";
		}
		return desc;
	}

	/**
	 * Some filters can have transparent pixels even if the image is opaque
	 */
	@Override
	public boolean isTransparent() {
		boolean transparent;
		try {
			// Only the exact text "true" (any case) yields true; any other value gives false.
			transparent = Boolean.parseBoolean(getFilterBundle().getString(name + ".Transparent"));
		} catch (MissingResourceException mre) {
			transparent = false;
		}
		return transparent;
	}

	@Override
	protected String getTrans(String s) {
		try {
			// Parameter labels are looked up with the filter prefix first, so one bundle can serve
			// every JHLabs filter.
			return getFilterBundle().getString(getFilterName() + '.' + s);
		} catch (MissingResourceException mre) {
			return super.getTrans(s);
		}
	}

	@Override
	public JPanel getUserInterface() {
		String[] parameters;
		try {
			// The bundle's semicolon list fixes which parameters appear and their order; with no
			// entry the panel is empty.
			parameters = getFilterBundle().getString(getFilterName() + ".Parameters").split(";");
		} catch (MissingResourceException mre) {
			parameters = new String[0];
		}
		List<JComponent> componentList = new ArrayList<JComponent>();
		for (String parameter : parameters) {
			componentList.add(getParamPanel(getParamType(parameter), parameter));
		}

		// Now create the UI
		JPanel filterPanel = new JPanel();
		LayoutManager layout = new VerticalLayout(5); 
		filterPanel.setLayout(layout);
		for (JComponent component : componentList) {
			filterPanel.add(component);
		}
		return filterPanel;
	}

	/**
	 * Returns the type of a specific parameter
	 */
	public String getParamType(String parameterName) {
		if (paramTypes == null) {
			paramTypes = new LinkedHashMap<String, String>();
			// Read the param.type property
			Enumeration<String> paramTypeKeys = getFilterBundle().getKeys();
			while (paramTypeKeys.hasMoreElements()) {
				String key = paramTypeKeys.nextElement();
				// The last test requires a parameter segment between the prefix and ".type":
				// "Gaussian.Radius.type" passes, while "Gaussian.type" fails because its first dot
				// sits exactly at length - 5.
				if (key.startsWith(getFilterName() + '.') && key.endsWith(".type") && key.indexOf('.') < key.length() - 5) {
					// The key refers this filter
					String name = key.substring(getFilterName().length() + 1, key.length() - 5); // Remove trailing .type
					String value = getFilterBundle().getString(key);
					// The type is stored before the default is set, because setParam calls back
					// into getParamType and must find it in the map.
					paramTypes.put(name, value);
					// Set the default value
					setDefaultValueFromFilter(name, value);
				}
			}
		}
		String type = paramTypes.get(parameterName);
		if (type == null) {
			// Try quicker search, this will probably never happen
			try {
				// Fallback lookup without the filter prefix, e.g. "Radius.type"; a missing key
				// throws and is ignored, so type stays null.
				type = getFilterBundle().getString(parameterName + ".type");
				paramTypes.put(parameterName, type);
				// Set the default value
				setDefaultValueFromFilter(parameterName, type);
			} catch (Exception e) {
				// This is normal
			}
		}
		
		// Try to find what type this parameter is
		if (type == null) {
			try {
				// Last resort: infer the type from the getter's return type, checked by exact
				// match: boolean gives "boolean", int gives "pixels" and float gives "float".
				Method getMethod = getFilter().getClass().getMethod("get" + parameterName);
				Class<?> returnType = getMethod.getReturnType();
				if (returnType.isAssignableFrom(boolean.class)) {
					type = "boolean";
				} else if (returnType.isAssignableFrom(int.class)) {
					type = "pixels";
				} else if (returnType.isAssignableFrom(float.class)) {
					type = "float";
				}
				Object filterValue = getMethod.invoke(getFilter());
				// A float at or below 1 is treated as a fraction and shown as a whole percentage,
				// e.g. 0.25 becomes "25".
				if (filterValue instanceof Float && (Float) filterValue <= 1) {
					type = "percent";
					filterValue = (int) ((Float) filterValue * 100);
				}
				paramTypes.put(parameterName, type);
				// An existing value is never overwritten by the filter's own default.
				if (getParams().get(parameterName) == null) {
					setParam(parameterName, String.valueOf(filterValue));
				}
			} catch (Exception e) {
				LogManager.logInfo("JHLabsFilter Name: " + name + ", Param: " + parameterName);
				LogManager.logError(e);
			}
		}
		return type;
	}

	/**
	 * Read the filter parameter.default and get the value from the filter if there is no default parameter defined
	 */
	private void setDefaultValueFromFilter(String param, String type) {
		String defaultValue = null;
		try {
			defaultValue = getFilterBundle().getString(getFilterName() + '.' + param + ".default");
		} catch (MissingResourceException mre) {
			// This is normal
		}
		// The filter's value is read only when no value exists and the bundle has no ".default"
		// entry; when such an entry exists, nothing is set here.
		if (getParams().get(param) == null && defaultValue == null) {
			try {
				Method getMethod = getFilter().getClass().getMethod("get" + param);
				Object filterValue = getMethod.invoke(getFilter());
				// Adjust values to be displayable:
				if (type.startsWith("percent")) {
					// Converts to display units that setParam reverses: 0.4 becomes 40, and an
					// angle of about 1.5708 radians becomes 90 degrees.
					filterValue = (int) ((Float) filterValue * 100);
				} else if (type.equals("angle")) {
					filterValue = (int) Math.toDegrees((Float) filterValue);
				} else if (type.equals("color") || type.equals("colormap")) {
					filterValue = "#" + ColorUtils.toHex((Integer) filterValue); // TODO: check if alpha is lost or not
				}
				setParam(param, String.valueOf(filterValue));
			} catch (Exception e) {
				// Show error as unimportant
				LogManager.logInfo("JHLabsFilter Name: " + name + ", Param: " + param + ", Type: " + type);
				LogManager.logError(e);
			}
		}
	}

	/**
	 * Returns the JComponent to display for the parameter
	 */
	protected JComponent getParamPanel(String type, String parameter) {
		JComponent paramPanel;
		// Type strings select the editor; unknown types fall through to a plain text field at the
		// end.
		if (type.equals("pixels")) {
			paramPanel = ParameterPanelFactory.createNumberPanel(parameter, this);
		} else if (type.equals("integer")) {
			paramPanel = ParameterPanelFactory.createNumberPanel(parameter, this, 0, 255, false);
		} else if (type.equals("floatPixels")) {
			paramPanel = ParameterPanelFactory.createNumberPanel(parameter, this, 0f, 8000f, true);
		} else if (type.equals("float")) {
			paramPanel = ParameterPanelFactory.createNumberPanel(parameter, this, 0f, 256f, false);
		} else if (type.startsWith("percent")) {
			int min = 0;
			int max = 100;
			if (type.indexOf('(') != -1) {
				// Parses a bounded percent such as "percent(-100,100)" into min -100 and max 100.
				min = Integer.parseInt(type.substring("percent(".length(), type.indexOf(',')));
				max = Integer.parseInt(type.substring(type.indexOf(',') + 1, type.length() - 1));
			}
			paramPanel = ParameterPanelFactory.createPercentPanel(parameter, this, min, max);
		} else if (type.equals("color") || type.equals("colormap")) {
			paramPanel = ParameterPanelFactory.createColorPanel(parameter, this, false);
		} else if (type.equals("paint")) {
			paramPanel = ParameterPanelFactory.createColorPanel(parameter, this, true);
		} else if (type.equals("boolean")) {
			paramPanel = ParameterPanelFactory.createCheckPanel(parameter, this);
		} else if (type.equals("angle")) {
			paramPanel = ParameterPanelFactory.createAnglePanel(parameter, this);
		} else if (type.startsWith("{")) {
			// Choice of value
			paramPanel = ParameterPanelFactory.createChoicePanel(parameter, this,
					type.substring(1, type.length() - 1).split(";"));
		} else if (type.contains("..")) {
			// Range value
			int pos = type.indexOf("..");
			String minValue = type.substring(0, pos);
			String maxValue = type.substring(pos + 2);
			// A dot in either bound makes a float range, so "0.5..2" gives a float panel and
			// "0..10" an int panel.
			if (minValue.indexOf('.') != -1 || maxValue.indexOf('.') != -1) {
				// Float value
				paramPanel = ParameterPanelFactory.createNumberPanel(parameter, this,
						Float.valueOf(minValue), Float.valueOf(maxValue), false);
			} else {
				// int value
				paramPanel = ParameterPanelFactory.createNumberPanel(parameter, this,
						Integer.valueOf(minValue), Integer.valueOf(maxValue), false);
			}
		} else {
			paramPanel = ParameterPanelFactory.createTextFieldPanel(parameter, this);
		}
		return paramPanel;
	}

	@Override
	public void setParam(String parameter, String value) {
		// Strips the filter prefix, so "Gaussian.Radius" becomes "Radius"; keys that still contain
		// a dot, such as "Radius.default", are stored nowhere and ignored.
		parameter = parameter.startsWith(getFilterName() + '.')
				? parameter.substring(getFilterName().length() + 1) : parameter;
		if (parameter.contains(".")) {
			// Hidden parameter, no need to parse it
			return;
		}
		// The raw string is kept before conversion; toEffect and computePixels read these stored
		// strings.
		super.setParam(parameter, value);
		String type = getParamType(parameter);
		if (type == null) {
			return;
		}
		// Values ending in % or ‰ are relative to the image size, so they are stored but reach the
		// filter only when computePixels runs.
		if (type.equals("pixels") && !value.endsWith("%") && !value.endsWith("\u2030")) {
			// Exact number of pixels
			Integer integerValue = Integer.valueOf(value);
			setValue(parameter, int.class, integerValue);
		} else if (type.equals("integer") || type.startsWith("{")) {
			Integer integerValue = Integer.valueOf(value);
			setValue(parameter, int.class, integerValue);
		} else if (type.equals("floatPixels") && !value.endsWith("%") && !value.endsWith("\u2030")) {
			// Exact number of pixels
			Float floatValue = Float.valueOf(value);
			setValue(parameter, float.class, floatValue);
		} else if (type.equals("float")) {
			Float floatValue = Float.valueOf(value);
			setValue(parameter, float.class, floatValue);
		} else if (type.startsWith("percent")) {
			// Percent value converted to float value
			float floatValue = (float) Integer.parseInt(value) / 100;
			setValue(parameter, float.class, floatValue);
		} else if (type.equals("color")) {
			Color color = ColorUtils.stringToColor(value);
			if (color != null) {
				int rgb = color.getRGB();
				setValue(parameter, int.class, rgb);
			}
		} else if (type.equals("colormap")) {
			Color color = ColorUtils.stringToColor(value);
			int rgb = color == null ? 0 : color.getRGB();
			// A colormap parameter gets a single solid color, with the start and end colors equal;
			// an unparsable color yields 0.
			Colormap cm = new LinearColormap(rgb, rgb);
			setValue(parameter, Colormap.class, cm);
		} else if (type.equals("paint")) {
			Color color = ColorUtils.stringToColor(value);
			if (color != null) {
				setValue(parameter, Paint.class, color);
			}
		} else if (type.equals("boolean")) {
			Boolean booleanValue = Boolean.valueOf(value);
			setValue(parameter, boolean.class, booleanValue);
		} else if (type.equals("angle")) {
			// Convert from degrees to radians
			float floatValue = (float) Math.toRadians(Integer.parseInt(value));
			setValue(parameter, float.class, floatValue);
		} else if (type.contains("..")) {
			// Range value
			int pos = type.indexOf("..");
			String minValue = type.substring(0, pos);
			String maxValue = type.substring(pos + 2);
			if (minValue.indexOf('.') != -1 || maxValue.indexOf('.') != -1) {
				// Float value
				Float floatValue = Float.valueOf(value);
				setValue(parameter, float.class, floatValue);
			} else {
				// int value
				Integer integerValue = Integer.valueOf(value);
				setValue(parameter, int.class, integerValue);
			}
		}
	}

	/**
	 * Some filters take pixels as input, but they expect the input being different of the original image size so the pixel value produced is
	 * not always the result expected by the user if it has set an exact quantity of pixels (instead of a % for example). So, this method is
	 * used to set the pixel parameter to the true value for this filter run on this image.
	 */
	public void computePixels(BufferedImage image) {
		Set<String> filterParams = getParams().keySet();
		for (String param : filterParams) {
			String paramType = getParamType(param);
			String paramValue = getParams().get(param);
			// Horizontal measures scale against the width; names containing Height, Top or Bottom,
			// or starting with Y, scale against the height.
			int size = image.getWidth();
			if (StringUtils.containsAny(param, new String[] { "Height", "Top", "Bottom" })
					|| param.startsWith("Y")) {
				size = image.getHeight();
			}
			if ("pixels".equals(paramType)) {
				int pixelValue = ParameterPanelFactory.parseScaledOffset(size, paramValue);
				setValue(param, int.class, pixelValue);
			}
			if ("floatPixels".equals(paramType)) {
				float pixelValue = ParameterPanelFactory.parseScaledFloat(size, paramValue);
				setValue(param, float.class, pixelValue);
			}
		}
	}
	
	private void setValue(String parameter, Class<?> classType, Object param) {
		try {
			// The setter must take exactly classType; reflection unboxes the wrapper object for
			// primitive parameters.
			Method setMethod = getFilter().getClass().getMethod("set" + parameter, classType);
			setMethod.invoke(getFilter(), param);
		} catch (Exception e) {
			LogManager.logInfo("JHLabsFilter Name: " + name + ", Param: " + parameter + ", Type: " + classType.getSimpleName()
					 + ", Value: " + param);
			LogManager.logError(e);
		}
	}

	@Override
	public String toEffect() {
		if (getParams() == null || getParams().isEmpty()) {
			return name;
		}
		Set<Map.Entry<String, String>> entries = getParams().entrySet();
		String params = "[";
		for (Map.Entry<String, String> entry : entries) {
			params += entry.getKey() + "=" + entry.getValue() + ";";
		}
		// Replaces the trailing semicolon with a bracket, so parameters Radius=10 and Angle=45
		// give name + "[Radius=10;Angle=45]" in the map's iteration order.
		params = params.substring(0, params.length() - 1) + "]";
		return name + params;
	}


	public final void setFilterName(String filterName) {
		initFilter(filterName);
	}

	@Override
	protected final String getLocalized(String key) {
		try {
			// Tries the filter-prefixed key first, e.g. "Gaussian.Title", then the generic lookup.
			return getBundle().getString(filterName + "." + key);
		} catch (MissingResourceException ex) {
			// Fall back to the default lookup
		}
		return super.getLocalized(key);
	}
}
