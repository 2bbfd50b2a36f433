package com.quabelix.decoration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewPanel$UseSelectedListener implements ActionListener {
	
	private PreviewPanel panel;
	
	PreviewPanel$UseSelectedListener(PreviewPanel panel) {
		this.panel = panel;
	}
	
	public void actionPerformed(ActionEvent e) {
		panel.model.setPreviewSelected(panel.useSelectedBox.isSelected());
		panel.preview(false);
	}
}
