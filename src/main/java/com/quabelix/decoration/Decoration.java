/*
 * Starts the decoration application: it sets the pro flag and a free processing limit of 100,
 * creates a DecorationModel and a DecorationPanel, and takes the menu and toolbar from that panel
 * unless the inherited fields already hold them. init(args) loads saved settings and, on a first
 * start with no filters, loads a bundled example deco; exit saves settings before the inherited
 * shutdown.
 */
package com.quabelix.decoration;

import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;

import java.net.URISyntaxException;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/** Main app */
public class Decoration extends Application {

	public Decoration() {
		isPro = true;
		LicenseManager.setFreeProcessedLimit(100);
	}
	
	public final void init() {
		try {
			// Use the JDK internal XML parser when it is available
			Class.forName("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
			// Runs only if Class.forName found the class, so a runtime without it keeps its
			// default factory.
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
					"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		} catch (Exception e) {
			// Keep the default XML parser
		}
	}

	@Override
	protected Model createModel() {
		return new DecorationModel(this);
	}

	@Override
	public void init(String[] args) {
		super.init(args);
		DecorationXml.loadSettings(getDecorationModel());
		// The demo loads only when both hold: no image filters after loading settings and an
		// opened count of 0.
		if (getDecorationModel().getImageFilters().isEmpty() && getDecorationModel().getIntParam("Application.OpenedCount", 0) == 0) {
			try {
				// Show an example on first start when no filters are loaded
				String demoDeco = getDecorationModel().getMode() == DecorationModel.AppMode.POSTER_FONT
						? "examples/text/frame/light-blue-to-pink-border-orange.deco" : "examples/3d/Black Mirror.deco";
				// The path is resolved against this class's package and turned into a URI string
				// for the loader.
				String url = getClass().getResource(demoDeco).toURI().toString();
				DecorationXml.loadEffectsAndRecord(url, getDecorationModel());
			} catch (URISyntaxException e) {
				LogManager.logError(e);
			}
		}
	}
	
	public final DecorationModel getDecorationModel() {
		return (DecorationModel) super.getModel();
	}

	@Override
	protected JPanel createUserInterface() {
		return new DecorationPanel(getDecorationModel());
	}

	@Override
	public JMenuBar getMenuBar() {
		// A menu bar already held in the inherited field wins; otherwise the panel builds a new
		// one on each call.
		if (menuBar != null) {
			return menuBar;
		}
		return ((DecorationPanel) getUserInterface()).createMenuBar();
	}

	@Override
	public JToolBar getToolBar() {
		if (toolBar != null) {
			return toolBar;
		}
		return ((DecorationPanel) getUserInterface()).createToolBar();
	}

	@Override
	public boolean exit() {
		// Settings are written before super.exit, whose result is returned unchanged.
		DecorationXml.saveSettings(getDecorationModel());
		return super.exit();
	}

	public static void main(String[] args) {
		startUpApplication(args);
	}

	@Override
	public Model getModel() {
		return getDecorationModel();
	}

}
