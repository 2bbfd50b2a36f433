/*
 * An image preview for a file chooser. For .deco files it loads the decoration's effects, renders
 * them onto the model's original image in a background FontPreviewTask, and shows the image when
 * the task finishes. Other files use the inherited ImagePreview behavior. Only one preview task is
 * tracked, and a new selection cancels the previous one.
 */
package com.quabelix.decoration.component;

import com.quabelix.decoration.DecorationModel;
import com.quabelix.decoration.DecorationXml;
import com.quabelix.decoration.PosterFont;
import com.quabelix.decoration.tasks.FontPreviewTask;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public final class FileChooserListener extends ImagePreview {

	private DecorationModel app;
	private FontPreviewTask imageTask;

	public FileChooserListener(DecorationModel app) {
		this.app = app;
	}

	public final void updateImage(File f) throws IOException {
		// The extension check ignores case.
		if (!f.getName().toLowerCase().endsWith(".deco")) {
			super.updateImage(f);
			return;
		}
		if (imageTask != null) {
			// Cancels the previous selection's preview, interrupting it if it is running.
			imageTask.cancel(true);
		}
		RefreshableListModel effects = new RefreshableListModel();
		DecorationXml.loadEffects(f.toURI().toString(), effects);
		effects = PosterFont.prependNameFilter(app, effects);
		// The preview is rendered from the model's current original image and URL.
		imageTask = new FontPreviewTask(app, effects, app.getOriginalImage().getImage(), app.getOriginalUrl(), true);
		AsyncUIUtils.whenDone(imageTask, o -> showImage((BufferedImage) o));
		imageTask.execute();
	}
}
