/*
 * Builds bundles from properties resources found through the given class loader. The base file
 * and, for French, the _fr file are loaded into one Properties object, so later keys replace
 * earlier ones. The pairs are cached per path and language, and each call wraps the cached array
 * in a new bundle.
 */
package com.quabelix.decoration.component;

import com.quabelix.io.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Resource bundle built from properties files, with the French file loaded over
 * the default one, cached per base name and language.
 */
public final class ResourceBundleLoader extends ListResourceBundle {

    /**
     * Keys look like com/x/Labels_fr. Every bundle returned for a key shares that key's array.
     */
    private static final Map<String, Object[][]> cache = new HashMap<String, Object[][]>();
    private Object[][] contents;

    private ResourceBundleLoader(Object[][] contents) {
        this.contents = contents;
    }

    @Override
    protected final Object[][] getContents() {
        return contents;
    }

    public static ResourceBundle loadBundle(String baseName, Locale locale, ClassLoader cl) {
        // A name like com.x.Labels becomes com/x/Labels so it can be found as
        // com/x/Labels.properties.
        String baseFile = baseName.replace('.', '/');
        // Each language gets its own cache entry, and languages other than French hold base values
        // only.
        if (cache.containsKey(baseFile + '_' + locale.getLanguage())) {
            return new ResourceBundleLoader(cache.get(baseFile + '_' + locale.getLanguage()));
        }
        InputStream in = cl.getResourceAsStream(baseFile + ".properties");
        Properties properties = new Properties();
        // A missing base file leaves properties empty, and if both files are missing the bundle
        // has no keys.
        if (in != null) {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                LogManager.logError(e);
            }
        }
        // French values override the default ones
        if (locale.getLanguage().equals("fr")) {
            in = cl.getResourceAsStream(baseFile + "_" + locale.getLanguage() + ".properties");
            if (in != null) {
                try {
                    properties.load(in);
                    in.close();
                } catch (IOException e) {
                    LogManager.logError(e);
                }
            }
        }
        // Copies each property into a [key, value] row, the form getContents must return. This
        // Properties has no defaults, so the row count equals size().
        Object[][] tempProperties = new Object[properties.size()][];
        int i = 0;
        Enumeration<?> en = properties.propertyNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String value = properties.getProperty(key);
            tempProperties[i] = new Object[] {key, value};
            i++;
        }
        cache.put(baseFile + '_' + locale.getLanguage(), tempProperties);
        return new ResourceBundleLoader(tempProperties);
    }
}
