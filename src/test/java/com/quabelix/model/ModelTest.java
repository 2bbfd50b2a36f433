package com.quabelix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.ui.Application;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parameter rules the programs rest on: "" for unset, change events, persistence. */
public class ModelTest {

	/** A program of its own. */
	public static final class Program extends Application {
		@Override
		protected Model createModel() {
			return new Model(this);
		}

		@Override
		protected JPanel createUserInterface() {
			return new JPanel();
		}
	}

	@TempDir
	Path home;

	@BeforeEach
	void setHome() {
		System.setProperty("user.home", home.toString());
	}

	@Test
	void unsetIsEmptyAndSetFiresChangeNamedAfterParameter() {
		Model model = new Model(new Program());
		List<String> events = new ArrayList<>();
		model.getChangeListener().addPropertyChangeListener("Multiline", e -> events.add(e.getNewValue() + ""));
		assertEquals("", model.getParam("Multiline"));
		assertFalse(model.getBoolParam("Multiline"));
		assertTrue(model.getBoolParam("Resize1000", true));
		assertEquals("#ffffff", model.getParamOrDefault("PosterFontLight.Background", "#ffffff"));

		model.setParam("Multiline", "true");
		assertTrue(model.getBoolParam("Multiline"));
		model.setParam("Multiline", null);
		assertEquals("", model.getParam("Multiline"));
		assertEquals(List.of("true", "null"), events);
	}

	@Test
	void savedParametersAreKeptForTheNextRun() {
		Model model = new Model(new Program());
		model.setParam("OverwriteFontSize", "24");
		model.saveSettings();
		Model nextRun = new Model(new Program());
		assertEquals(24, nextRun.getIntParam("OverwriteFontSize", 12));
		assertTrue(home.resolve(".quabelix/Program").toFile().isDirectory());
	}
}
