package com.quabelix.decoration;

import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

/**
 * The bsaf application of 002's code. Its context holds the resource maps
 * (resources/&lt;Class&gt;.properties), the action maps and the task service.
 * It shows no window: the programs (com.quabelix.ui.Application) do, and their
 * DecorationModel launches it.
 */
public class DecorationApp extends Application {

	private static boolean launched;

	/**
	 * Launch the application once and wait until bsaf has created it (off the EDT).
	 * Not without a display: bsaf's resource maps cannot load then.
	 */
	static synchronized void launchAndWait() {
		if (!launched && !GraphicsEnvironment.isHeadless()) {
			launched = true;
			launch(DecorationApp.class, new String[0]);
			try {
				SwingUtilities.invokeAndWait(() -> { });
			} catch (Exception ex) {
				LogManager.logError(ex);
			}
		}
	}

	@Override
	protected void startup() {
		// The windows are the programs' own
	}

	/**
	 * Choose .deco files
	 * @return their URLs, null when cancelled
	 */
	public String[] selectFiles(boolean multi) {
		JFileChooser chooser = JFileChooserUtils.showFileChooser(Model.FIRST_MODEL, true, multi,
				DecoFileTypes.DECO_FILE_FILTER, "Decoration", null);
		if (chooser == null) {
			return null;
		}
		File[] files = multi ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
		return Arrays.stream(files).map(file -> file.toURI().toString()).toArray(String[]::new);
	}

	/** Save the filters as a .deco file: the program's saveFilters action */
	@Action
	public void saveFilters() {
		Model.FIRST_MODEL.getActionContext().getAction("saveFilters").actionPerformed(null);
	}
}
