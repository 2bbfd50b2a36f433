/*
 * Starts the pastel variant: the constructor sets the pro flag and a free processing limit of 30,
 * init() selects the JDK internal XML parser when that class exists, and the model runs in PASTEL
 * mode under a PastelPanel. Its menu bar holds only a file menu with preview open and save entries
 * and a help menu.
 */
package com.quabelix.decoration;

import com.quabelix.io.LicenseManager;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.util.CollectionUtils;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public final class Pastel extends Application {
	
	public Pastel() {
		isPro = true;
		LicenseManager.setFreeProcessedLimit(30);
	}
	
	public final void init() {
		try {
			// Use the JDK internal XML parser when it is available
			Class.forName("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		} catch (Exception e) {
			// Keep the default XML parser
		}
	}

	protected final Model createModel() {
		return new DecorationModel(this, DecorationModel.AppMode.PASTEL);
	}
	
	@Override
	public final JMenuBar getMenuBar() {
		// Built on the first call and kept in the inherited field, so later calls return the same
		// bar.
		if (menuBar == null) {
			ApplicationActions actions = getModel().getActionContext();
			menuBar = new JMenuBar();
			
			JMenu fileMenu = actions.createFileMenu(new String[] { "PreviewOpenImage", "PreviewSaveImage"} );
			menuBar.add(fileMenu);
			
			JMenu helpMenu = actions.createHelpMenu(new String[0]);
			menuBar.add(helpMenu);
		}
		return menuBar;
	}

	protected final JPanel createUserInterface() {
		return new PastelPanel((DecorationModel) getModel());
	}

	@Override
	public final String[] getParameterNames() {
		// Adds the four parameter names this variant reads to the inherited ones.
		return (String[]) CollectionUtils.addToArray(super.getParameterNames(), new String[] { "File", "HideDecos", "DefaultAction", "DefaultZoom" });
	}

	public static void main(String[] args) {
		startUpApplication(args);
	}

}
