/*
 * Reads and writes the XML that describes image filter chains and application settings. A filter
 * chain comes in either as a decoration XML document or as a compact effects string, with filters
 * separated by | and parameters in brackets. Both forms become filter elements and then
 * ImageFilter instances created by reflection. Chains are written back as filter elements with a
 * class attribute and param children. Settings are loaded from and saved to DecoSettings.xml in
 * the data directory, covering directories, recent and favorite decorations, output options,
 * stored parameters per filter class and the last filter chain.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.JHLabsFilter;
import com.quabelix.decoration.finder.ImageSize;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DecorationXml {

	private DecorationXml() {
	}

	/**
	 * Load the filters and then add the decoration URL into the model
	 */
	static void loadEffectsAndRecord(String decoUrl, DecorationModel model) {
		// The preview flag is switched off while the filters are loaded, then restored to whatever
		// value it had before.
		boolean oldValue = model.isPreviewEnabled();
		model.setPreviewEnabled(false);
		loadEffects(decoUrl, model.getImageFilters());
		model.setPreviewEnabled(oldValue);
		// The URL is added to the recent list even when loading failed, because loadEffects logs
		// its errors instead of throwing.
		model.getCategories().addToRecent(decoUrl);
	}

	/**
	 * Load the filters of the given decoration URL or effects string into the
	 * model
	 */
	public static void loadEffects(String url, RefreshableListModel<ImageFilter> model) {
		try {
			if (url.startsWith("local://")) {
				url = DecorationXml.class.getResource(url.substring("local://".length())).toString();
			}
			if (url.startsWith("effects://")) {
				NodeList nodes = effectsToNodes(url);
				addFiltersFromNodes(nodes, model);
			} else {
				DocumentBuilder builder = newDocumentBuilder();
				Document doc = builder.parse(url);
				// getElementsByTagName matches filter elements at any depth, in document order.
				NodeList nodes = doc.getElementsByTagName("filter");
				addFiltersFromNodes(nodes, model);
			}
			// Runs only after the filters were added; a failure above skips it and leaves the
			// previous deco root in place.
			OutputSettings.setDecoRoot(URLUtils.getDisplayName(url)); // the decoded file name without .deco
		} catch (Exception ex) {
			// Every failure ends here, including an unknown filter class or a local resource that
			// getResource cannot find. The model's filters stay as they were, because
			// addFiltersFromNodes hands them over only once all were built.
			LogManager.logInfo("Cannot parse: " + url);
			LogManager.logError(ex);
		}
	}

	/**
	 * Create and add the nodes as filters at the end
	 */
	public static void addFiltersFromNodes(NodeList nodes, RefreshableListModel<ImageFilter> model) throws Exception {
		// Filters are collected first and given to the model in one loadElements call, so if any
		// createFilter throws, the model is not touched.
		List<ImageFilter> filters = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Non-element nodes, such as whitespace text, are skipped; this matters when nodes is
			// an element's child list, as with LastFilters.
			if (nodes.item(i) instanceof Element) {
				Element element = (Element) nodes.item(i);
				filters.add(createFilter(element));
			}
		}
		model.loadElements(filters);
	}

	/**
	 * Turns one effect string such as Blur[radius=3] into a filter; returns null after logging
	 * when the class cannot be loaded or instantiated.
	 */
	public static ImageFilter parseFilter(String fxString) {
		Element element = buildFilterElement(fxString, null);
		try {
			return createFilter(element);
		} catch (Exception ex) {
			LogManager.logError(ex);
			return null;
		}
	}

	/** Create an ImageFilter from a filter element */
	private static ImageFilter createFilter(Element element) throws Exception {
		// Instantiate the filter
		String filterClass = element.getAttribute("class");
		ImageFilter filter;
		// The class attribute is either a full class name or a class name followed by a bracketed
		// sub-filter name. For com.quabelix.decoration.filter.JHLabsFilter[Blur], className is the
		// part before the bracket and subClassName is Blur, with the last character taken as the
		// closing bracket.
		int begin = filterClass.indexOf('[');
		if (begin == -1) { // simple Java filter
			// newInstance needs a no-argument constructor the caller can reach; the instance is
			// cast to ImageFilter.
			filter = (ImageFilter) Class.forName(filterClass).newInstance();
		} else { // JH filter loading
			String className = filterClass.substring(0, begin);
			filter = (ImageFilter) Class.forName(className).newInstance();
			String subClassName = filterClass.substring(begin + 1, filterClass.length() - 1);
			((JHLabsFilter) filter).initFilter(subClassName);
		}

		// Loading paramaters
		NodeList paramNodes = element.getElementsByTagName("param");
		// getElementsByTagName finds param elements at any depth below the filter element, not
		// just direct children.
		for (int in = 0; in < paramNodes.getLength(); in++) {
			Element paramNode = (Element) paramNodes.item(in);
			String paramName = paramNode.getAttribute("name");
			String paramValue = paramNode.getTextContent();
			try {
				// A parameter the filter rejects is logged and skipped, so the filter is still
				// returned with its other parameters set.
				filter.setParam(paramName, paramValue);
			} catch (Exception ex) {
				LogManager.logInfo("Failed to set the value. Filter: " + filter.getName() + "; Param name: "
						+ paramName + "; Param value: " + paramValue + ".");
			}
		}

		return filter;
	}

	/** Create an element from an effect string */
	public static Element buildFilterElement(String fxString, Document dom) {
		// An effect string has the form Name or Name[key=value;key:value]. For
		// Blur[radius=3;mode:x] the name is Blur; since it does not end in Filter, the class
		// becomes com.quabelix.decoration.filter.JHLabsFilter[Blur], with radius=3 and mode=x.
		int begin = fxString.indexOf('[');
		String name = null;
		if (begin == -1) {
			name = fxString.trim();
		} else {
			name = fxString.substring(0, begin).trim();
		}
		String filterClass;
		// Names ending in Filter are taken as classes of the filter package; all others are
		// wrapped as JHLabsFilter sub-filters.
		if (name.endsWith("Filter")) { // simple Java filter
			filterClass = "com.quabelix.decoration.filter." + name;
		} else {
			filterClass = "com.quabelix.decoration.filter.JHLabsFilter[" + name + "]";
		}
		// A HashMap is used, so the param elements come out in hash order, not in the order
		// written in the string.
		Map<String, String> parameters = new HashMap<>();
		if (begin != -1) {
			// The text between the first [ and the last character is split on ;, taking the last
			// character as the closing ].
			String paramsString = fxString.substring(begin + 1, fxString.length() - 1);
			StringTokenizer st = new StringTokenizer(paramsString, ";", false);
			String key = null;
			while (st.hasMoreTokens()) {
				String current = st.nextToken();
				// = is looked for before :, so for the token a:b=c the key is a:b and the value is
				// c.
				int beginSep = current.indexOf('=');
				if (beginSep == -1) {
					beginSep = current.indexOf(':');
				}
				if (beginSep == -1) {
					// A token with neither = nor : continues the previous value, so text=a;b
					// yields text with value a;b. Such a token before any key is dropped.
					if (key != null) { // a ";" within the value before it
						parameters.put(key, parameters.get(key) + ";" + current);
					}
					continue;
				}
				// Only the value is trimmed, not the key; a repeated key overwrites the earlier
				// value.
				key = current.substring(0, beginSep);
				String value = current.substring(beginSep + 1).trim();
				while (value.startsWith("effects://") && value.indexOf("[") > value.indexOf("]")
						&& st.hasMoreTokens()) {
					// Special case if the Effect URL contains a ; we go on until the end
					value += ";" + st.nextToken();
				}
				parameters.put(key, value);
			}
		}
		// Without a target document, a new one rooted at decoration is created only to own the
		// element; the element is not appended to it.
		if (dom == null) {
			DocumentBuilder builder = newDocumentBuilder();
			DOMImplementation domImpl = builder.getDOMImplementation();
			dom = domImpl.createDocument(null, "decoration", null);
		}
		return createFilterElement(dom, filterClass, parameters);
	}

	private static NodeList effectsToNodes(String fxString) {
		// The prefix is optional, so a bare A|B string is accepted too.
		if (fxString.startsWith("effects://")) {
			fxString = fxString.substring("effects://".length());
		}
		DocumentBuilder builder = newDocumentBuilder();
		DOMImplementation domImpl = builder.getDOMImplementation();
		Document dom = domImpl.createDocument(null, "decoration", null);
		Element root = dom.getDocumentElement();
		// Filters are separated by |, the same separator filtersToString joins with.
		StringTokenizer st = new StringTokenizer(fxString, "|", false);
		while (st.hasMoreTokens()) {
			String current = st.nextToken();
			Element element = buildFilterElement(current, dom);
			root.appendChild(element);
		}
		// Each element is appended under the root so that this query returns them all, in input
		// order.
		return root.getElementsByTagName("filter");
	}

	// ***************************************************
	// ************** Export from filters
	// ***************************************************

	static void saveFilterFile(File file, DecorationModel model) {
		// The decoration file holds a version element with the application version string, then
		// one filter element per filter, in list order.
		DocumentBuilder builder = newDocumentBuilder();
		DOMImplementation domImpl = builder.getDOMImplementation();
		Document dom = domImpl.createDocument(null, "decoration", null);
		Element root = dom.getDocumentElement();

		// Version
		Element version = dom.createElement("version");
		version.setTextContent(model.getRscString("Application.Version"));
		root.appendChild(version);

		RefreshableListModel<ImageFilter> filterModel = model.getImageFilters();
		for (ImageFilter pixelFilter : filterModel) {
			String filterClass = pixelFilter.getClass().getName();
			if (pixelFilter instanceof JHLabsFilter) {
				// JHLabs filters append their sub-filter name in brackets, the form createFilter
				// splits apart when loading.
				filterClass += "[" + ((JHLabsFilter) pixelFilter).getFilterName() + "]";
			}
			root.appendChild(createFilterElement(dom, filterClass, pixelFilter.getParams()));
		}

		// writeXml logs its own errors, so the file is recorded as recent even if writing failed.
		writeXml(file, dom);
		try {
			model.getCategories().addToRecent(file.toURI().toURL());
		} catch (MalformedURLException ex) {
			// Never happen
		}
	}

	public static String filtersToString(RefreshableListModel<ImageFilter> filters) {
		// An empty list yields an empty string. Otherwise each effect string is followed by |, and
		// the trailing | is removed, so two filters give A[..]|B[..].
		if (filters.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (ImageFilter fx : filters) {
			sb.append(fx.toEffect());
			sb.append("|");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	// ***************************************************
	// ************** Settings
	// ***************************************************

	static void loadSettings(DecorationModel model) {
		try {
			DocumentBuilder builder = newDocumentBuilder();
			File dataDirectory = IOUtils.getDataDirectory(model);
			File settingsFile = new File(dataDirectory, "DecoSettings.xml");
			// Without a settings file, every model value stays as it is.
			if (!settingsFile.exists()) {
				return;
			}
			Document dom = builder.parse(settingsFile);

			// Each value falls back to its default when the tag is missing or appears more than
			// once. A non-numeric value throws and, like any failure in this method, stops the
			// remaining loading after it is logged.
			model.setThumbnailLength(Integer.parseInt(getTagText(dom, "ThumbnailLength", "90")));
			ImageSize sizeFinder = model.getFinderSettings();
			sizeFinder.setSize(Integer.parseInt(getTagText(dom, "EmptyImageWidth", "250")),
					Integer.parseInt(getTagText(dom, "EmptyImageHeight", "150")));
			sizeFinder.setSizeEnabled(getTagBoolean(dom, "FixedSize", "true"));
			model.setPreviewEnabled(getTagBoolean(dom, "AutoPreview", "true"));
			model.setPreviewSelected(getTagBoolean(dom, "PreviewSelected", "true"));
			model.setDecoDirectory(new File(getTagText(dom, "CurrentDirectoryFilters", System.getProperty("user.home"))));
			model.setImagesDirectory(new File(getTagText(dom, "CurrentDirectoryImages", System.getProperty("user.home"))));
			// getTagTexts returns the Deco entries from last to first.
			for (String recent : getTagTexts(dom, "Recent")) {
				model.getCategories().addToRecent(recent);
			}
			if (!model.getCategories().getRecent().isEmpty()) { // after a restart, output names follow the deco loaded last
				OutputSettings.setDecoRoot(URLUtils.getDisplayName(model.getCategories().getRecent().get(0)));
			}
			for (String favorite : getTagTexts(dom, "Favorite")) {
				model.getCategories().addToFavorites(favorite);
			}
			model.getCategories().setSelectedCategory(Integer.parseInt(getTagText(dom, "SelectedCategory", "0")));

			// Output settings
			OutputSettings fileNamer = model.getFileNamer();
			fileNamer.setKeepExif(getTagBoolean(dom, "KeepExif", "true"));
			String overwritePolicy = getTagText(dom, "OverwritePolicy", "ASK");
			// A one-character value is replaced by ASK; any other value must match an enum name
			// exactly, or valueOf throws.
			if (overwritePolicy.length() == 1) {
				overwritePolicy = OutputSettings.OverwritePolicy.ASK.toString();
			}
			fileNamer.setOverwritePolicy(OutputSettings.OverwritePolicy.valueOf(overwritePolicy));
			fileNamer.setOutputDir(getTagText(dom, "OutputDir", ""));
			fileNamer.setOutputQuality(Float.parseFloat(getTagText(dom, "OutputQuality", "80.0")));
			fileNamer.setRenameSuffix(getTagText(dom, "RenameSuffix", ""));
			fileNamer.setRotateIfNeeded(getTagBoolean(dom, "RotateIfNeeded", "false"));
			String saveFormat = getTagText(dom, "SaveFormat", "AS_ORIGINAL");
			// Handled the same way as the overwrite policy, with AS_ORIGINAL as the replacement.
			if (saveFormat.length() == 1) {
				saveFormat = OutputSettings.SaveFormat.AS_ORIGINAL.name();
			}
			fileNamer.setSaveFormat(OutputSettings.SaveFormat.valueOf(saveFormat));
			fileNamer.setBatchInDirectories(getTagBoolean(dom, "BatchInDirectories", "false"));

			// Load Filters Parameters
			NodeList nodes = dom.getElementsByTagName("filter");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// getElementsByTagName returns filters at any depth, so only direct children of
				// the root are taken as stored per-class parameters.
				if (element.getParentNode() != dom.getDocumentElement()) {
					continue; // a filter of LastFilters
				}
				String filterClass = element.getAttribute("class");
				NodeList paramNodes = element.getElementsByTagName("param");
				int length = paramNodes.getLength();
				// LinkedHashMap keeps the params in file order.
				Map<String, String> params = new LinkedHashMap<>();
				for (int p = 0; p < length; p++) {
					Element paramNode = (Element) paramNodes.item(p);
					params.put(paramNode.getAttribute("name"), paramNode.getTextContent());
				}
				model.putParameters(filterClass, params);
			}

			// Load Current Filters
			nodes = dom.getElementsByTagName("LastFilters");
			// The saved chain is restored only when exactly one LastFilters element exists and the
			// model has no filters yet, so filters that are already loaded take precedence.
			if (nodes.getLength() == 1 && model.getImageFilters().isEmpty()) {
				Element element = (Element) nodes.item(0);
				// The child list includes whitespace text nodes, which addFiltersFromNodes skips.
				nodes = element.getChildNodes();
				addFiltersFromNodes(nodes, model.getImageFilters());

				if (model.getMode() == DecorationModel.AppMode.POSTER_FONT && PosterFont.countFilters(model.getImageFilters()) == 0) {
					// Add the PosterFont filter if not there
					ImageFilter pixelFilter = PosterFont.findNameFilter(model);
					// Inserted at index 0, so the name filter heads the chain.
					model.getImageFilters().add(0, pixelFilter);
				}
			}

			// Load the file list from last project
			List<String> fileListTexts = getChildTexts(dom, "ImageUrls", "ImageUrl");
			for (String url : fileListTexts) {
				try {
					// A malformed URL is logged and skipped without stopping the rest of the list.
					URL imageUrl = new URL(url);
					model.getImages().addElement(imageUrl);
				} catch (Exception ex) {
					LogManager.logError(ex);
				}
			}
			if (model.getMode() == DecorationModel.AppMode.POSTER_FONT) {
				// The boolean is stored as the string true or false.
				model.setParam("Multiline", getTagBoolean(dom, "Multiline", "false") + "");
			}
		} catch (Exception ex) {
			LogManager.logError(ex);
		}
	}

	static void saveSettings(DecorationModel model) {
		try {
			DocumentBuilder builder = newDocumentBuilder();
			DOMImplementation domImpl = builder.getDOMImplementation();
			// Writes the tags that loadSettings reads, under a DecorationSettings root with
			// version 1.1.
			Document dom = domImpl.createDocument(null, "DecorationSettings", null);
			Element root = dom.getDocumentElement();
			root.appendChild(createTextElement(dom, "Version", "1.1"));
			// ImageUrls gets empty text and then one ImageUrl child per image, the layout
			// getChildTexts reads.
			Element fileList = createTextElement(dom, "ImageUrls", "");
			for (URL url : model.getImages()) {
				fileList.appendChild(createTextElement(dom, "ImageUrl", url.toString()));
			}
			root.appendChild(fileList);
			root.appendChild(createTextElement(dom, "CurrentDirectoryImages", model.getImagesDirectory().getPath()));
			root.appendChild(createTextElement(dom, "CurrentDirectoryFilters", model.getDecoDirectory().getPath()));
			if (model.getMode() == DecorationModel.AppMode.POSTER_FONT) {
				// Multiline is written only in poster font mode, the only mode that reads it back.
				root.appendChild(createBooleanElement(dom, "Multiline", model.getBoolParam("Multiline")));
			}
			root.appendChild(createDecoListElement(dom, "Recent", model.getCategories().getRecent()));
			root.appendChild(createDecoListElement(dom, "Favorite", model.getCategories().getFavorites()));
			root.appendChild(createTextElement(dom, "SelectedCategory",
					String.valueOf(model.getCategories().getSelectedCategory())));
			root.appendChild(createTextElement(dom, "ThumbnailLength", String.valueOf(model.getThumbnailLength())));
			ImageSize sizeFinder = model.getFinderSettings();
			root.appendChild(createTextElement(dom, "EmptyImageWidth", String.valueOf(sizeFinder.getSize().width)));
			root.appendChild(createTextElement(dom, "EmptyImageHeight", String.valueOf(sizeFinder.getSize().height)));
			root.appendChild(createBooleanElement(dom, "FixedSize", sizeFinder.isSizeEnabled()));
			root.appendChild(createBooleanElement(dom, "AutoPreview", model.isPreviewEnabled()));
			root.appendChild(createBooleanElement(dom, "PreviewSelected", model.isPreviewSelected()));

			// Output settings
			OutputSettings fileNamer = model.getFileNamer();
			root.appendChild(createTextElement(dom, "OutputDir", fileNamer.getOutputDir().getPath()));
			root.appendChild(createTextElement(dom, "RenameSuffix", fileNamer.getRenameSuffix()));
			root.appendChild(createBooleanElement(dom, "KeepExif", fileNamer.getKeepExif()));
			root.appendChild(createTextElement(dom, "OverwritePolicy", String.valueOf(fileNamer.getOverwritePolicy())));
			root.appendChild(createTextElement(dom, "OutputQuality", String.valueOf(fileNamer.getOutputQuality())));
			root.appendChild(createBooleanElement(dom, "RotateIfNeeded", fileNamer.getRotateIfNeeded()));
			root.appendChild(createTextElement(dom, "SaveFormat", String.valueOf(fileNamer.getSaveFormat())));
			root.appendChild(createBooleanElement(dom, "BatchInDirectories", fileNamer.getBatchInDirectories()));

			// Filters
			Map<String, Map<String, String>> allParams = model.getAllParameters();
			// Stored parameters become direct children of the root; loadSettings tells these apart
			// from the filters inside LastFilters.
			for (String filterClass : allParams.keySet()) {
				root.appendChild(createFilterElement(dom, filterClass, allParams.get(filterClass)));
			}

			// Current Filters
			Element listElement = dom.createElement("LastFilters");
			for (ImageFilter pixelFilter : model.getImageFilters()) {
				String filterClass = pixelFilter.getClass().getName();
				if (pixelFilter instanceof JHLabsFilter) {
					filterClass += "[" + ((JHLabsFilter) pixelFilter).getFilterName() + "]";
				}
				listElement.appendChild(createFilterElement(dom, filterClass, pixelFilter.getParams()));
			}
			root.appendChild(listElement);

			// Any exception while the document is built is logged, and then no file is written.
			File settingsFile = new File(IOUtils.getDataDirectory(model), "DecoSettings.xml");
			writeXml(settingsFile, dom);
		} catch (Exception ex) {
			LogManager.logError(ex);
		}
	}

	// ***************************************************
	// ************** Save XML file
	// ***************************************************

	private static void writeXml(File destination, Document dom) {
		try {
			// Missing parent directories are created first, so a first save into a new data
			// directory can succeed.
			if (!destination.getParentFile().exists()) {
				destination.getParentFile().mkdirs();
			}
			Source source = new DOMSource(dom);
			StreamResult result = new StreamResult(destination);
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT only switches indentation on; this transformer property sets it to two
			// spaces.
			xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			xformer.transform(source, result);
		} catch (Exception ex) {
			LogManager.logError(ex);
		}
	}

	// ***************************************************
	// ************** DOM methods
	// ***************************************************

	public static DocumentBuilder newDocumentBuilder() {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// External entities and DTDs are not loaded from parsed files
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builderFactory.setExpandEntityReferences(false);
			// Returns null after logging if the factory rejects one of these features.
			return builderFactory.newDocumentBuilder();
		} catch (Exception ex) {
			LogManager.logError(ex);
			return null;
		}
	}

	private static String getTagText(Document dom, String tagName, String defaultValue) {
		NodeList nodes = dom.getElementsByTagName(tagName);
		// Zero matching tags and several matching tags anywhere in the document both give the
		// default.
		if (nodes.getLength() != 1) {
			return defaultValue;
		}
		return nodes.item(0).getTextContent();
	}

	private static boolean getTagBoolean(Document dom, String tagName, String defaultValue) {
		// Only the text true, in any letter case, gives true; anything else gives false.
		return Boolean.parseBoolean(getTagText(dom, tagName, defaultValue));
	}

	private static List<String> getTagTexts(Document dom, String tagName) {
		List<String> texts = new ArrayList<>();
		NodeList nodes = dom.getElementsByTagName(tagName);
		// Returns an empty list unless the tag appears exactly once.
		if (nodes.getLength() != 1) {
			return texts;
		}
		Element recentList = (Element) nodes.item(0);
		nodes = recentList.getElementsByTagName("Deco");
		// Deco entries are read from last to first, so the returned list is in reverse file order.
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			texts.add(nodes.item(i).getTextContent());
		}
		return texts;
	}

	private static List<String> getChildTexts(Document dom, String tagName, String nodeName) {
		List<String> texts = new ArrayList<>();
		NodeList nodes = dom.getElementsByTagName(tagName);
		if (nodes.getLength() != 1) {
			return texts;
		}
		Element parent = (Element) nodes.item(0);
		NodeList children = parent.getElementsByTagName(nodeName);
		// Children at any depth are returned in document order.
		for (int in = 0; in < children.getLength(); in++) {
			String text = children.item(in).getTextContent();
			texts.add(text);
		}
		return texts;
	}

	private static Element createBooleanElement(Document dom, String tagName, boolean value) {
		return createTextElement(dom, tagName, String.valueOf(value));
	}

	private static Element createTextElement(Document dom, String tagName, String value) {
		Element element = dom.createElement(tagName);
		element.setTextContent(value);
		return element;
	}

	private static Element createFilterElement(Document dom, String filterClass, Map<String, String> params) {
		Element element = dom.createElement("filter");
		element.setAttribute("class", filterClass);
		// param elements follow the map's iteration order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			Element param = dom.createElement("param");
			param.setAttribute("name", entry.getKey());
			param.setTextContent(entry.getValue());
			element.appendChild(param);
		}
		return element;
	}

	private static Element createDecoListElement(Document dom, String tagName, List<URL> decoModel) {
		Element childList = dom.createElement(tagName);
		for (URL url : decoModel) {
			String urlString = url.toString();
			if (urlString.startsWith("jar:")) {
				urlString = "local://" + URLDecoder.decode(
						urlString.substring(urlString.indexOf(".jar!/com/quabelix/decoration/") + 30));
			}
			childList.appendChild(createTextElement(dom, "Deco", urlString));
		}
		return childList;
	}

}
