package com.quabelix.decoration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewPanel$AutoPreviewListener implements ActionListener {
	
	private PreviewPanel panel;
	
	PreviewPanel$AutoPreviewListener(PreviewPanel panel) {
		this.panel = panel;
	}
	
	public void actionPerformed(ActionEvent e) {
		panel.model.setAutoPreview(panel.autoPreviewBox.isSelected());
		panel.preview(false);
	}
}
