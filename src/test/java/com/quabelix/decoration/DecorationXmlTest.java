package com.quabelix.decoration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.PlainBorderFilter;
import com.quabelix.io.IOUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** .deco files, effects:// strings and the catalogue load into the filter list and save back; settings and categories */
class DecorationXmlTest {

	@TempDir
	Path home;

	DecorationModel model(DecorationModel.AppMode mode) {
		System.setProperty("user.home", home.toString());
		return new DecorationModel(new Decoration(), mode);
	}

	static String effects(RefreshableListModel<ImageFilter> filters) {
		return DecorationXml.filtersToString(filters);
	}

	@Test
	void effectsStringCatalogueAndDecoFileLoadTheFiltersAndTheListSavesBack() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION);
		DecorationXml.loadEffectsAndRecord("effects://Grayscale|PlainBorderFilter[Color=#ff0000;Thickness=7]", model);
		assertEquals(2, model.getImageFilters().size());
		assertTrue(effects(model.getImageFilters()).startsWith("Grayscale|PlainBorderFilter["));
		assertEquals("7", model.getImageFilters().get(1).getParams().get("Thickness"));

		// A catalogue deco replaces the list, and goes to Recent
		DecorationXml.loadEffectsAndRecord("local://examples/3d/Black Mirror.deco", model);
		assertTrue(effects(model.getImageFilters()).matches("PlainBorderFilter\\[.*\\]\\|MirrorFilter\\[.*\\]"));
		assertTrue(model.getCategories().getRecent().get(0).toString().endsWith("examples/3d/Black%20Mirror.deco"));

		File deco = home.resolve("saved deco.deco").toFile();
		DecorationXml.saveFilterFile(deco, model);
		assertTrue(Files.readString(deco.toPath()).contains("<filter class=\"com.quabelix.decoration.filter.MirrorFilter\">"));
		RefreshableListModel<ImageFilter> reloaded = new RefreshableListModel<>();
		DecorationXml.loadEffects(deco.toURI().toString(), reloaded);
		assertEquals(effects(model.getImageFilters()), effects(reloaded));
		assertEquals(deco.toURI().toURL(), model.getCategories().getRecent().get(0));
		assertEquals("x- saved deco", outputSuffix("x- %DECO%", model));
	}

	static String outputSuffix(String suffix, DecorationModel model) {
		model.getFileNamer().setRenameSuffix(suffix);
		return model.getFileNamer().getOutputSuffix();
	}

	@Test
	void everyCatalogueDecoLoads() {
		for (DecorationModel.AppMode mode : List.of(DecorationModel.AppMode.DECORATION, DecorationModel.AppMode.POSTER_FONT)) {
			DecoCategories categories = model(mode).getCategories();
			for (String category : categories.getCategories(false)) {
				categories.setSelectedCategory(category);
				assertTrue(categories.getDecos().size() >= 2, category);
				for (URL deco : categories.getDecos()) {
					RefreshableListModel<ImageFilter> filters = new RefreshableListModel<>();
					DecorationXml.loadEffects(deco.toString(), filters);
					assertFalse(filters.isEmpty(), deco.toString());
				}
			}
		}
	}

	@Test
	void recentKeepsTenFavoritesAndPersonalListTheirDecos() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION);
		DecoCategories categories = model.getCategories();
		for (int i = 0; i < 12; i++) {
			categories.addToRecent(new URL("file:/decos/" + i + ".deco"));
		}
		assertEquals(10, categories.getRecent().size());
		assertEquals(new URL("file:/decos/11.deco"), categories.getRecent().get(0));
		categories.addToFavorites("local://examples/colors/Sepia.deco");
		categories.addToFavorites(new URL("file:/decos/1.deco"));
		categories.removeFromFavorites(new URL("file:/decos/1.deco"));
		assertEquals(1, categories.getFavorites().size());
		File personal = new File(IOUtils.getDataDirectory(model), "mine.deco");
		Files.writeString(personal.toPath(), "<decoration/>");
		categories.setSelectedCategory("Personal");
		assertEquals(List.of(personal.toURI().toURL()), categories.getDecos());
		assertEquals("Personal", categories.getCategoryDisplayName("Personal"));
	}

	@Test
	void settingsSaveAndLoadBack() throws Exception {
		DecorationModel model = model(DecorationModel.AppMode.DECORATION);
		model.setImagesDirectory(home.toFile());
		model.getImages().addElement(new URL("file:/photos/a.jpg"));
		model.getCategories().addToRecent(new URL("file:/decos/r.deco"));
		model.getCategories().addToFavorites(new URL("file:/decos/f.deco"));
		OutputSettings output = model.getFileNamer();
		output.setOutputDir("/out");
		output.setRenameSuffix("-%DECO%");
		output.setOverwritePolicy(OutputSettings.OverwritePolicy.RENAME);
		output.setSaveFormat(OutputSettings.SaveFormat.BMP);
		output.setOutputQuality(55);
		model.putParameters(PlainBorderFilter.class.getName(), Map.of("Thickness", "3"));
		DecorationXml.loadEffects("effects://PlainBorderFilter[Thickness=9]", model.getImageFilters());
		DecorationXml.saveSettings(model);
		assertTrue(new File(IOUtils.getDataDirectory(model), "DecoSettings.xml").exists());

		DecorationModel loaded = model(DecorationModel.AppMode.DECORATION);
		DecorationXml.loadSettings(loaded);
		assertEquals(home.toFile(), loaded.getImagesDirectory());
		assertEquals(List.of(new URL("file:/photos/a.jpg")), loaded.getImages().toList());
		assertEquals(new URL("file:/decos/r.deco"), loaded.getCategories().getRecent().get(0));
		assertEquals(List.of(new URL("file:/decos/f.deco")), loaded.getCategories().getFavorites());
		OutputSettings read = loaded.getFileNamer();
		assertEquals(new File("/out"), read.getOutputDir());
		assertEquals("-%DECO%", read.getRenameSuffix());
		assertEquals(OutputSettings.OverwritePolicy.RENAME, read.getOverwritePolicy());
		assertEquals(OutputSettings.SaveFormat.BMP, read.getSaveFormat());
		assertEquals(55f, read.getOutputQuality());
		assertEquals(Map.of("Thickness", "3"), loaded.getParameters(PlainBorderFilter.class.getName()));
		assertEquals(effects(model.getImageFilters()), effects(loaded.getImageFilters()));
	}
}
