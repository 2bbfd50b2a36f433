package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/** Messages. */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * Tell the user the message Message.&lt;key&gt;.text (a MessageFormat pattern given args), titled
	 * Message.&lt;key&gt;.title or the program's name. Headless, the message is logged.
	 */
	public static void showMessage(Model model, String messageKey, String[] args) {
		String pattern = model == null ? "" : model.getRscString("Message." + messageKey + ".text");
		// MessageFormat treats apostrophes as quotes. Without a text resource, the key itself is
		// the pattern.
		String text = MessageFormat.format(pattern.isEmpty() ? messageKey : pattern, (Object[]) args);
		String title = model == null ? "" : model.getRscString("Message." + messageKey + ".title");
		if (title.isEmpty() && model != null) {
			title = model.getRscString("Application.FullName");
		}
		// Always logged, so headless runs keep the message too.
		LogManager.logInfo(text);
		if (!GraphicsEnvironment.isHeadless()) {
			String dialogTitle = title;
			// Without a model or application, the dialog has no owner and is centred on the
			// screen.
			Runnable show = () -> JOptionPane.showMessageDialog(model == null || model.getApp() == null ? null
					: model.getApp().getMainFrame(), text, dialogTitle, JOptionPane.INFORMATION_MESSAGE);
			// From another thread the call is queued, so this method returns before the dialog is
			// closed.
			if (EventQueue.isDispatchThread()) {
				show.run();
			} else {
				EventQueue.invokeLater(show);
			}
		}
	}

	/** The short name of a URL or path (as URLUtils.getDisplayName). */
	public static String fileNameFromUrl(String url) {
		return URLUtils.getDisplayName(url);
	}
}
