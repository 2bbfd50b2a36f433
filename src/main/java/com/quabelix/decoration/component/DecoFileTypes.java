/*
 * Holds extension lists and a filter for decoration files, under alias names that point to the
 * same arrays and filter object. It also runs SwingWorker tasks while blocking the calling thread.
 * execute, runTask and executeTask all delegate to executeAndWait.
 */
package com.quabelix.decoration.component;

import com.quabelix.io.GenericFileFilter;
import com.quabelix.io.LogManager;

import java.io.FileFilter;

import javax.swing.SwingWorker;

@SuppressWarnings("rawtypes")
public final class DecoFileTypes {

	public static final String[] imageExtensions = { "png", "jpg", "jpeg", "gif", "bmp" };
	public static final String[] jpegExtensions = { "jpg", "jpeg" };
	public static final String[] decoExtensions = { "deco" };
	public static final String[] exportExtensions = { "png", "jpg", "bmp" };
	/**
	 * The upper-case names are the same array instances, not copies, so changing an element
	 * through one name changes it under every name.
	 */
	public static final String[] IMAGE_EXTENSIONS = imageExtensions, JPEG_EXTENSIONS = jpegExtensions,
			DECO_EXTENSIONS = decoExtensions, DECO = decoExtensions, IMAGE_TYPES = exportExtensions;

	public static final GenericFileFilter decoFileFilter;

	static {
		decoFileFilter = new GenericFileFilter("Decoration", decoExtensions);
	}

	public static final GenericFileFilter DECO_FILE_FILTER = decoFileFilter;

	/** The .deco files of the Personal category */
	public static final FileFilter PERSONAL = file -> file.isFile() && decoFileFilter.accept(file);

	public static void execute(SwingWorker task, SwingWorker dependent) {
		executeAndWait(task, dependent);
	}

	public static void runTask(SwingWorker task, SwingWorker dependent) {
		executeAndWait(task, dependent);
	}

	public static void executeTask(SwingWorker task, SwingWorker dependent) {
		executeAndWait(task, dependent);
	}

	/**
	 * Starts task and polls every 100 ms until it is done or dependent is cancelled, blocking the
	 * caller meanwhile. If dependent is already cancelled, task is never started.
	 */
	public static void executeAndWait(SwingWorker task, SwingWorker dependent) {
		if (dependent == null || !dependent.isCancelled()) {
			if (dependent != null) {
				// When dependent reaches DONE in a cancelled state, the listener cancels task
				// without interrupting it.
				dependent.getPropertyChangeSupport().addPropertyChangeListener("state", event -> {
					if (event.getNewValue() == SwingWorker.StateValue.DONE && dependent.isCancelled()) {
						if (!task.isDone()) {
							task.cancel(false);
						}
					}
				});
			}
			task.execute();
			while (!task.isDone() && (dependent == null || !dependent.isCancelled())) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop keeps waiting.
					LogManager.logError(e);
				}
			}
		}
	}
}
