package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ResourceBundleLoader;
import com.quabelix.util.StringUtils;

import java.awt.image.BufferedImageOp;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Implementation of a simple filter.
 * 
 */
public class AbstractImageFilter implements ImageFilter {

	private BufferedImageOp filter;
	private ResourceBundle filterInfo;
	private Map<String, String> params;

	/**
	 * Constructor for extending class
    * Create an abstract filter
	 */
	public AbstractImageFilter() {
		// No argument
	}

	/**
	 * Constructor with a filter op
    * Create an abstract filter and attach the Buffered image operation
	 * @param filter
	 *            the filter op
	 */
	public AbstractImageFilter(BufferedImageOp filter) {
		initFilter(filter);
	}

	/**
	 * Initialize the filter with the info using the resource bundle
	 * 
	 * @param filter the filter to set
	 */
	protected void initFilter(BufferedImageOp filter) {
      // Init the filter with an operation
		this.filter = filter;
		// Bundle base name sits in a "resources" folder beside the class: com.a.Foo gives
		// "com/a/resources/Foo".
		String className = getClass().getName();
		className = className.replace('.', '/');
		int index = className.lastIndexOf("/");
		String baseName = className.substring(0, index + 1) + "resources/"
				+ className.substring(index + 1);
		// Load info
		filterInfo = ResourceBundleLoader.loadBundle(baseName, Locale.getDefault(),
				getClass().getClassLoader());
		// Every initFilter, and so every setFilter, drops all set values and restores the bundle
		// defaults. LinkedHashMap keeps insertion order for toEffect and toString.
		params = new LinkedHashMap<>();
		// Set default parameters
		for (Enumeration<String> keys = filterInfo.getKeys(); keys
				.hasMoreElements();) {
			String key = keys.nextElement();
			// "Radius.default" sets parameter "Radius"; 8 is the length of ".default". setParam
			// may be a subclass override that runs inside the superclass constructor, so it can
			// rely only on getFilter(), which is assigned above.
			if (key.endsWith(".default")) {
				setParam(key.substring(0, key.length() - 8),
						filterInfo.getString(key));
			}
		}
	}

	@Override
	public BufferedImageOp getFilter() {
		return filter;
	}

	/**
	 * Set the filter op of this filter.
	 * 
	 * @param op
	 *            the filter to set
	 */
	public void setFilter(BufferedImageOp op) {
		initFilter(op); // Reset name as well
	}

	@Override
	public String getName() {
		return getProperty("Name", getClass().getSimpleName());
	}

	@Override
	public String getDescription() {
		return getProperty("Description", "The " + getName() + " filter.");
	}

	@Override
	public boolean isTransparent() {
		return Boolean.parseBoolean(getProperty("Transparent", "false"));
	}

	/**
	 * The default implementation provide an empty user interface
	 * 
	 * @return the configurable UI panel for that filter
	 */
	// Always return a new panel
	@Override
	public JPanel getUserInterface() {
		return new JPanel();
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public void setParam(String name, String value) {
		params.put(name, value);
	}

	/**
	 * Retrieve the filter bundle
	 * 
	 * @return the bundle
	 */
	protected ResourceBundle getFilterBundle() {
		return filterInfo;
	}

   /**
    * Init the filter with an operation
    * @param op the operation to attach
    */
   protected final void initialize(BufferedImageOp op) {
      initFilter(op);
   }

   protected final ResourceBundle getBundle() {
      return getFilterBundle();
   }
   
   /**
    * A missing key falls back to a readable form of itself: "BordersOnly" gives "Borders only". An
    * empty key throws at chars[0].
    */
   protected String getLocalized(String key) {
      try {
         return getBundle().getString(key);
      } catch (MissingResourceException e) {
         // Make a nice display
         char[] chars = key.toCharArray();
         String result = "" + chars[0];
         for (int i = 1; i < chars.length; i++) {
            char ch = chars[i];
            if (Character.isUpperCase(ch))
               result = result + ' ' + Character.toLowerCase(ch);
            else
               result += ch; 
         }
         return result;
      }
   }

	/**
	 * Retrieve the bundle info using the default resource bundle
	 * 
	 * @param key
	 *            the key to retrieve
	 * @param defaultValue
	 *            the default value
	 * @return the value found or the default one
	 */
	protected String getProperty(String key, String defaultValue) {
		try {
			return getFilterBundle().getString(key);
		} catch (MissingResourceException ex) {
			return defaultValue;
		}
	}

	/**
	 * Translate the word. Try to use the resource bundle and return the word if
	 * not found.
	 * 
	 * @param key
	 *            the key to translate
	 * @return the translation found or the word in argument
	 */
	protected String getTrans(String key) {
		// Same fallback as getLocalized: "OffsetRed" gives "Offset red". An empty key throws at
		// chars[0].
		try {
			return getFilterBundle().getString(key);
		} catch (MissingResourceException ex) {
			// Update words to use spaces
			char[] chars = key.toCharArray();
			String newWord = "" + chars[0];
			for (int i = 1; i < chars.length; i++) {
				char c = chars[i];
				if (Character.isUpperCase(c)) {
					newWord += " " + Character.toLowerCase(c);
				} else {
					newWord += c;
				}
			}
			return newWord;
		}
	}

	/**
	 * Example result: "BlurFilter[Radius=5;Fast=false]". The substring drops the trailing ';'
	 * before closing the bracket.
	 */
	@Override
	public String toEffect() {
		// Format is Class[key=value;key=value]
		if (getParams() == null || getParams().isEmpty()) {
			return getClass().getSimpleName();
		}
		Set<Map.Entry<String, String>> entries = getParams().entrySet();
		String arg = "[";
		for (Map.Entry<String, String> entry : entries) {
			arg += entry.getKey() + "=" + entry.getValue() + ";";
		}
		arg = arg.substring(0, arg.length() - 1) + "]";
		return getClass().getSimpleName() + arg;
	}

	// ToString for list
	@Override
	public String toString() {
		// Format is Name [translated key: value;translated key: value]
		if (getParams() == null || getParams().isEmpty()) {
			return getName();
		}
		Set<Map.Entry<String, String>> entries = getParams().entrySet();
		String arg = "[";
		for (Map.Entry<String, String> entry : entries) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Blank and zero values ("0", "0%", "0‰") are left out of the label. The key is shown
			// translated when the bundle has it.
			if (StringUtils.isNotBlank(value)
					&& !StringUtils.equalsAny(value, "0", "0%", "0\u2030")) {
				try {
					key = filterInfo.getString(key);
				} catch (MissingResourceException ex) {
					// KEY MISSING
				}
				arg += key + ": " + value + ";";
			}
		}
		// Only "[" is left when every value was skipped.
		if (arg.length() == 1) {
			return getName(); // No value to show
		}
		arg = arg.substring(0, arg.length() - 1) + "]";
		return getName() + " " + arg;
	}

}
