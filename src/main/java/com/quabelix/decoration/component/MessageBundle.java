/*
 * Builds resource bundles from properties files found by a class loader, with French overrides,
 * and caches each built key-value table by base path and language so later calls wrap the same
 * table in a new bundle.
 */
package com.quabelix.decoration.component;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public final class MessageBundle extends ListResourceBundle {
	private final static Map<String, Object[][]> bundleCache = new HashMap<String, Object[][]>();
	private Object[][] contents;
	
	private MessageBundle(Object[][] contents) {
		this.contents = contents;
	}
	
	/** {@inheritDoc} */
	@Override
	protected final Object[][] getContents() {
		return contents;
	}

	public static ResourceBundle getBundle(String name, Locale locale,
			ClassLoader loader) {
		// A class name such as a.b.C becomes the resource path a/b/C, looked up as
		// a/b/C.properties and a/b/C_fr.properties.
		String baseName = name.replace('.', '/');
		if (bundleCache.containsKey(baseName + "_" + locale.getLanguage())) {
			return new MessageBundle(bundleCache.get(baseName
					+ "_" + locale.getLanguage()));
		}
		// Load default
		InputStream in = loader
				.getResourceAsStream(baseName + ".properties");
		Properties props = new Properties();
		// A missing default file leaves the table empty for now.
		if (in!=null) {
			try {
				props.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Overload language properties if necessary
		if (locale.getLanguage().equals("fr")) {
			in = loader.getResourceAsStream(baseName + "_fr.properties");
			if (in!=null) {
				try {
					props.load(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Object[][] contents = new Object[props.size()][];
		int index = 0;
		for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = props.getProperty(key);
			contents[index] = new Object[] { key, value };
			index++;
		}
		bundleCache.put(baseName + "_" + locale.getLanguage(), contents);
		return new MessageBundle(contents);
	}
}
