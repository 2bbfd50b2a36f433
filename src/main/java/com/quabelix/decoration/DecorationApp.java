package com.quabelix.decoration;

import com.quabelix.io.LogManager;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/**
 * The bsaf application of the program. Its context holds the resource maps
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
		// Set before launching, and under the lock, so a second call never launches again.
		if (!launched && !GraphicsEnvironment.isHeadless()) {
			launched = true;
			launch(DecorationApp.class, new String[0]);
			try {
				// Waiting for an empty runnable makes everything launch queued on the event thread
				// run first. Called on the event thread, invokeAndWait throws an Error.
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
}
