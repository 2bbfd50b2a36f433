package com.quabelix.io;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/** The program's log (java.util.logging, logger "com.quabelix"). */
public final class LogManager {

	private static final Logger LOGGER = Logger.getLogger("com.quabelix");

	private LogManager() {
	}

	/** Log an error and go on. */
	public static void logError(Throwable error) {
		// The logged message is the error's toString().
		LOGGER.log(Level.WARNING, String.valueOf(error), error);
	}

	public static void logInfo(String message) {
		LOGGER.info(message);
	}

	/** Log an error and tell the user. */
	public static void showError(Throwable error) {
		logError(error);
		// In a headless run the error is only logged. invokeLater lets this be called from any
		// thread.
		if (!GraphicsEnvironment.isHeadless()) {
			EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(null, String.valueOf(error.getMessage()),
					error.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE));
		}
	}
}
