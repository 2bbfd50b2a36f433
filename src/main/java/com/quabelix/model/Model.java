package com.quabelix.model;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * The program's data: string parameters (kept in the data directory by saveSettings), the program's resources,
 * the change events and the actions.
 */
public class Model {

	/** The first model of the program, for code that has none at hand. */
	public static Model FIRST_MODEL;

	private static final String SETTINGS_FILE = "Settings.properties";

	private final Application app;
	private final Properties params = new Properties();
	/** The parameters kept for the next runs: those given at start-up are for their run only */
	private final Properties kept = new Properties();
	private Properties resources;
	private final PropertyChangeSupport changeListener = new PropertyChangeSupport(this);
	private ApplicationActions actionContext;

	/** A model of the program app (its saved parameters loaded); with null app, a plain parameter store. */
	public Model(Application app) {
		this.app = app;
		if (app != null) {
			// Only the first model with a non-null app is stored here.
			if (FIRST_MODEL == null) {
				FIRST_MODEL = this;
			}
			File settings = new File(IOUtils.getDataDirectory(this), SETTINGS_FILE);
			if (settings.exists()) {
				try (Reader in = Files.newBufferedReader(settings.toPath(), StandardCharsets.UTF_8)) {
					kept.load(in);
					// The saved parameters seed both stores. Later setRunParam calls change params
					// only.
					params.putAll(kept);
				} catch (Exception e) {
					LogManager.logError(e);
				}
			}
		}
	}

	public Application getApp() {
		return app;
	}

	/** The program's short name (its class's simple name). */
	public String getName() {
		return app == null ? "Application" : app.getClass().getSimpleName();
	}

	/** The start-up parameters; getParam gives "" for one not given. */
	public Model getArguments() {
		// Without an app, each call returns a new, empty model.
		return app == null ? new Model(null) : app.getArguments();
	}

	/** The parameter's value, "" when unset. */
	public String getParam(String name) {
		return params.getProperty(name, "");
	}

	public String getParamOrDefault(String name, String defaultValue) {
		return params.getProperty(name, defaultValue);
	}

	public boolean getBoolParam(String name) {
		return Boolean.parseBoolean(getParam(name));
	}

	public boolean getBoolParam(String name, boolean defaultValue) {
		// A parameter that is present but empty counts as set and gives false, not the default.
		return params.containsKey(name) ? getBoolParam(name) : defaultValue;
	}

	public int getIntParam(String name, int defaultValue) {
		try {
			// Unset, blank or non-numeric values give the default. The value is trimmed first.
			return Integer.parseInt(getParam(name).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Set a parameter (null clears it), kept for the next runs, and fire a change named after it on getChangeListener(). */
	public void setParam(String name, String value) {
		if (value == null) {
			// A null value also drops the parameter from the saved settings.
			kept.remove(name);
		} else {
			kept.setProperty(name, value);
		}
		setRunParam(name, value);
	}

	/** Set a parameter for this run only, as setParam does: the next runs keep the value saved before. */
	public void setRunParam(String name, String value) {
		String old = params.getProperty(name);
		if (value == null) {
			params.remove(name);
		} else {
			params.setProperty(name, value);
		}
		// PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
		// the same value is silent.
		changeListener.firePropertyChange(name, old, value);
	}

	/** Keep the parameters in the data directory, for the next runs. */
	public void saveSettings() {
		File settings = new File(IOUtils.getDataDirectory(this), SETTINGS_FILE);
		// The whole file is rewritten with the kept parameters only. Run-only values are never
		// saved.
		try (OutputStream out = Files.newOutputStream(settings.toPath())) {
			kept.store(out, getName() + " settings");
		} catch (Exception e) {
			LogManager.logError(e);
		}
	}

	public PropertyChangeSupport getChangeListener() {
		return changeListener;
	}

	/** The model's actions (one registry per model). */
	public ApplicationActions getActionContext() {
		// The registry is created on first use and then reused.
		if (actionContext == null) {
			actionContext = new ApplicationActions(this);
		}
		return actionContext;
	}

	/**
	 * The resource string, "" when missing. Read from &lt;package&gt;/resources/&lt;Class&gt;.properties of the program
	 * class, then of each superclass up to com.quabelix.ui.Application.
	 */
	public String getRscString(String key) {
		return getResources().getProperty(key, "");
	}

	/** The resource &lt;owner's simple class name&gt;.key, else key. */
	public String getRscString(Object owner, String key) {
		String value = getRscString(owner.getClass().getSimpleName() + "." + key);
		return value.isEmpty() ? getRscString(key) : value;
	}

	/** The icon whose path (relative to the program's resources folder) the key holds; blank when missing. */
	public ImageIcon getRscIcon(String key, int size) {
		String path = getRscString(key);
		// The path is looked up under resources/ next to the program class. A missing key or
		// resource gives a transparent size×size icon.
		URL url = path.isEmpty() ? null : (app == null ? Application.class : app.getClass()).getResource("resources/" + path);
		if (url == null) {
			return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
		}
		ImageIcon icon = new ImageIcon(url);
		// An icon not exactly size×size is rescaled.
		if (icon.getIconWidth() != size || icon.getIconHeight() != size) {
			icon = new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
		}
		return icon;
	}

	private Properties getResources() {
		if (resources == null) {
			List<Class<?>> classes = new ArrayList<>();
			// The class chain is listed root first, stopping below Object.
			for (Class<?> c = app == null ? Application.class : app.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				classes.add(0, c);
			}
			Properties bundle = null;
			for (Class<?> c : classes) {
				// Each file's Properties takes the previous one as defaults. A subclass key
				// therefore overrides the same key of its superclass: if Application has Title=A
				// and the program has Title=B, the result is B.
				bundle = new Properties(bundle);
				try (InputStream in = c.getResourceAsStream("resources/" + c.getSimpleName() + ".properties")) {
					if (in != null) {
						// The files are read as UTF-8, not in the ISO-8859-1 that
						// Properties.load(InputStream) uses.
						bundle.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					}
				} catch (Exception e) {
					LogManager.logError(e);
				}
			}
			// The resources are cached on first use. Changes to the files are not seen by this
			// model afterwards.
			resources = bundle;
		}
		return resources;
	}
}
