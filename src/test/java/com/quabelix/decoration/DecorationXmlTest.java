package com.quabelix.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.ui.components.RefreshableListModel;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** .deco files, effects:// strings and the catalogue load into the filter list and save back; the ten recent decos */
class DecorationXmlTest {

	/**
	 * A new directory for each test, used both as the home directory and as the place where the
	 * saved deco is written.
	 */
	@TempDir
	Path home;

	/**
	 * user.home is set before the model is constructed, so anything it reads or writes under the
	 * home directory goes to the temporary directory.
	 */
	DecorationModel model(DecorationModel.AppMode mode) {
		System.setProperty("user.home", home.toString());
		return new DecorationModel(new Decoration(), mode);
	}

	/**
	 * Text form of a filter list, used to compare lists by content: filters joined by '|', with
	 * parameters in brackets.
	 */
	static String effects(RefreshableListModel<ImageFilter> filters) {
		return DecorationXml.filtersToString(filters);
	}

	@Test
	void effectsStringCatalogueAndDecoFileLoadTheFiltersAndTheListSavesBack() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION);
		// Two filters from one string: Grayscale with no parameters, and PlainBorderFilter with
		// Color and Thickness separated by ';' inside brackets.
		DecorationXml.loadEffectsAndRecord("effects://Grayscale|PlainBorderFilter[Color=#ff0000;Thickness=7]", model);
		assertEquals(2, model.getImageFilters().size());
		assertTrue(effects(model.getImageFilters()).startsWith("Grayscale|PlainBorderFilter["));
		// Parameter values come back as strings, so Thickness=7 reads as "7" on the second filter.
		assertEquals("7", model.getImageFilters().get(1).getParams().get("Thickness"));

		// A catalogue deco replaces the list, and goes to Recent
		DecorationXml.loadEffectsAndRecord("local://examples/3d/Black Mirror.deco", model);
		// The regex checks order only: a border filter first, then a mirror filter, each with any
		// parameters.
		assertTrue(effects(model.getImageFilters()).matches("PlainBorderFilter\\[.*\\]\\|MirrorFilter\\[.*\\]"));
		// The recent entry is a URL, so the space in the resource name shows as %20.
		assertTrue(model.getCategories().getRecent().get(0).toString().endsWith("examples/3d/Black%20Mirror.deco"));

		File deco = home.resolve("saved deco.deco").toFile();
		DecorationXml.saveFilterFile(deco, model);
		assertTrue(Files.readString(deco.toPath()).contains("<filter class=\"com.quabelix.decoration.filter.MirrorFilter\">"));
		RefreshableListModel<ImageFilter> reloaded = new RefreshableListModel<>();
		// Loads by the file's URI string into a separate list, so the comparison does not depend
		// on the model's own list.
		DecorationXml.loadEffects(deco.toURI().toString(), reloaded);
		assertEquals(effects(model.getImageFilters()), effects(reloaded));
		// After the save and reload, the most recent entry is the saved file's URL.
		assertEquals(deco.toURI().toURL(), model.getCategories().getRecent().get(0));
	}

	@Test
	void recentKeepsTheTenLastDecos() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION);
		DecoCategories categories = model.getCategories();
		// Twelve adds, 0 through 11, so two drop off and the newest, 11, comes first.
		for (int i = 0; i < 12; i++) {
			categories.addToRecent(new URL("file:/decos/" + i + ".deco"));
		}
		assertEquals(10, categories.getRecent().size());
		assertEquals(new URL("file:/decos/11.deco"), categories.getRecent().get(0));
	}
}
