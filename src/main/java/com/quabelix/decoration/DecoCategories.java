/*
 * Holds the deco catalogue shown to the user: built-in categories read from resources, plus the
 * user lists Recent, Favorites and Personal. The constructor fills the category list and, per
 * category, the deco location strings; getDecos then turns the selected category's entries into
 * URLs. Selection is kept by name in selectedCategory, and the int-based accessors map it to an
 * index in getCategories(), where the built-in categories come first and the three user lists
 * last. Personal is read from the data directory and cached until that directory's modification
 * time moves past the last scan.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.NoObfuscation;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

@NoObfuscation
public class DecoCategories {
	private DecorationModel model;
	private boolean textCategories;
	private List<URL> recent = new ArrayList<URL>();
	private List<URL> favorites = new ArrayList<URL>();
	private List<URL> personal;
	private long lastModifiedPersonal;
	/**
	 * Built-in category names in resource order; the user lists are never stored here.
	 */
	private List<String> categories = new ArrayList<String>();
	/**
	 * Category name to deco location strings; LinkedHashMap keeps the resource order.
	 */
	private Map<String, List<String>> decos = new LinkedHashMap<String, List<String>>();
	private String selectedCategory;

	public DecoCategories(DecorationModel model, boolean isText) {
		this.model = model;
		this.textCategories = isText;
		// The resource is a semicolon-separated list, e.g. "Frames;Shadows" gives two categories.
		String rscString = model.getRscString(isText ? "TextCategories" : "Categories");
		String[] categoriesArray = rscString.split(";");
		for (String category : categoriesArray) {
			initCategory(category);
		}
	}
	
	private void initCategory(String category) {
		categories.add(category);
		// The first category read becomes the initial selection, so getDecos has a category before
		// any user choice.
		if (selectedCategory == null) {
			selectedCategory = category;
		}
		List<String> list = new ArrayList<String>();
		String[] decosArray = model.getRscString(category + ".Effects").split(";");
		for (String deco : decosArray) {
			try {
				String decoUrl = initDeco(category, deco);
				list.add(decoUrl);
			} catch (IOException e) {
				LogManager.logError(e);
			}
		}
		decos.put(category, list);
	}
	
	private String initDeco(String category, String deco) throws IOException {
		String decoString = model.getRscString(deco + ".Effect");
		if (decoString.isEmpty()) {
			String path = "local://examples/";
			if (textCategories) {
				path += "text/";
			}
			decoString = path + category.toLowerCase() + "/" + deco + ".deco";
		}
		return decoString;
	}

	public List<String> getCategories() {
		return getCategories(true);
	}

	public List<String> getCategories(boolean includeUser) {
		List<String> cats = new ArrayList<String>();
		cats.addAll(categories);
		// User lists are appended after the built-in ones, so their indices follow the resource
		// categories.
		if (includeUser) {
			cats.add("Recent");
			cats.add("Favorites");
			cats.add("Personal");
		}
		return cats;
	}

	public void setSelectedCategory(int i) {
		// -1 (no selection) falls back to the first category; any other index past the list end
		// throws from List.get.
		if (i == -1) {
			i = 0;
		}
		selectedCategory = getCategories().get(i);
	}

	public int getSelectedCategory() {
		// Returns -1 when the stored name is not one of the listed categories.
		return getCategories().indexOf(selectedCategory);
	}

	public void setSelectedCategory(String category) {
		selectedCategory = category;
	}

	public List<String> getLocalDecos() {
		// Returns null for Recent, Favorites and Personal, which have no entry in the decos map.
		return decos.get(selectedCategory);
	}

	public List<URL> getDecos() {
		if (selectedCategory.equals("Recent")) {
			return getRecent();
		}
		if (selectedCategory.equals("Favorites")) {
			return getFavorites();
		}
		if (selectedCategory.equals("Personal")) {
			return getPersonal();
		}
		// Built-in entries are stored as strings and converted on each call, each through
		// getDecoUrl.
		return CollectionUtils.safeConvert(decos.get(selectedCategory), deco -> getDecoUrl(deco));
	}

	public List<URL> getRecent() {
		return recent;
	}

	public List<URL> getFavorites() {
		return favorites;
	}

	public List<URL> getPersonal() {
		File directory = getPersonalDirectory();
		// Rescans when nothing is cached yet or the directory changed after the last scan; if the
		// directory is missing on first call, an empty list is cached.
		if (personal == null || (directory.exists() && directory.lastModified() > lastModifiedPersonal)) {
			personal = new ArrayList<URL>();
			if (directory.exists()) {
				lastModifiedPersonal = directory.lastModified();
				File[] decoFiles = directory.listFiles(DecoFileTypes.PERSONAL);
				for (File file : decoFiles) {
					try {
						personal.add(file.toURI().toURL());
					} catch (MalformedURLException e) {
						// Skip files that can't be converted to a URL
					}
				}
			}
		}
		return personal;
	}
	
	public File getPersonalDirectory() {
		return IOUtils.getDataDirectory(model);
	}

	public boolean isPersonalSelected() {
		return selectedCategory.equals("Personal");
	}

	public void addToRecent(String deco) {
		try {
			addToRecent(getDecoUrl(deco));
		} catch (MalformedURLException e) {
			// Invalid deco, ignored
		}
	}

	private URL getDecoUrl(String deco) throws MalformedURLException {
		URL url;
		if (deco.startsWith("local://")) {
			url = getClass().getResource(deco.substring(8));
			if (url == null) {
				// A bundled resource that cannot be found is reported as a malformed URL, so
				// callers drop it like any bad location.
				throw new MalformedURLException("Not found: " + deco);
			}
		} else
			url = new URL(deco);
		return url;
	}

	public void addToRecent(URL url) {
		// Removing first moves an existing entry to the front instead of listing it twice.
		if (recent.contains(url)) {
			recent.remove(url);
		}
		recent.add(0, url);
		// The list holds at most ten URLs; after the insert it has at most eleven, so dropping
		// index 10 removes the oldest.
		if (recent.size() > 10) {
			recent.remove(10);
		}
	}

	public void removeFromFavorites(URL url) {
		favorites.remove(url);
	}

	public void addToFavorites(String deco) {
		try {
			addToFavorites(getDecoUrl(deco));
		} catch (MalformedURLException e) {
			// Invalid deco, ignored
		}
	}

	/**
	 * Like addToRecent, a repeated URL moves to the front, but favorites have no size cap.
	 */
	public void addToFavorites(URL url) {
		if (favorites.contains(url)) {
			favorites.remove(url);
		}
		favorites.add(0, url);
	}
	
	public String getCategoryDisplayName(String category) {
		String text = model.getRscString(category + ".text");
		// Falls back to the raw category name when no display text resource exists.
		if (text == null) {
			return category;
		}
		return text;
	}
	
	public ImageIcon getCategoryIcon(String category) {
		return model.getRscIcon(category + ".icon", 32);
	}
}
