package com.quabelix.decoration;

import java.awt.image.BufferedImage;
import java.util.List;

import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

final class PreviewPanel$PreviewTaskListener extends TaskListener.Adapter<BufferedImage, BufferedImage> {
	
	private PreviewPanel panel;
	
	PreviewPanel$PreviewTaskListener(PreviewPanel panel) {
		this.panel = panel;
	}

	public void process(TaskEvent<List<BufferedImage>> event) {
		BufferedImage latestImage = event.getValue().get(event.getValue().size() - 1);
		panel.showImage(latestImage);
	}

	public void succeeded(TaskEvent<BufferedImage> event) {
		BufferedImage img = event.getValue();
		panel.showImage(img);
	}
}
