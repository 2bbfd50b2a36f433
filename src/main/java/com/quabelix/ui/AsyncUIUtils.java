package com.quabelix.ui;

import com.quabelix.io.LogManager;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/** SwingWorker glue. */
public final class AsyncUIUtils {

	private AsyncUIUtils() {
	}

	/** Show the task's progress (0-100) and its "message" property on the progress bar. */
	public static void link(SwingWorker<?, ?> task, JProgressBar progressBar) {
		task.addPropertyChangeListener(event -> {
			if ("progress".equals(event.getPropertyName())) {
				// SwingWorker fires its property changes on the event thread, so the bar can be
				// updated here. The progress value is an Integer from 0 to 100.
				progressBar.setValue((Integer) event.getNewValue());
			} else if ("message".equals(event.getPropertyName())) {
				progressBar.setStringPainted(true);
				progressBar.setString(String.valueOf(event.getNewValue()));
			}
		});
	}

	/** Give the task's result to onDone on the event thread when it ends well (not when cancelled or failed). */
	public static <T> void whenDone(SwingWorker<T, ?> task, Consumer<? super T> onDone) {
		task.addPropertyChangeListener(event -> {
			if ("state".equals(event.getPropertyName()) && event.getNewValue() == SwingWorker.StateValue.DONE
					&& !task.isCancelled()) {
				try {
					// The state is DONE, so get() returns at once. A failure in the background
					// work arrives as ExecutionException and is only logged.
					onDone.accept(task.get());
				} catch (InterruptedException | ExecutionException e) {
					LogManager.logError(e);
				}
			}
		});
	}
}
