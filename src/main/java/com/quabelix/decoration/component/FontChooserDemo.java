/*
 * Shows a window holding one button that opens the font chooser; closing the window ends the
 * program.
 */
package com.quabelix.decoration.component;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;

final class FontChooserDemo implements Runnable {
	
	/** {@inheritDoc} */
	@Override
	public final void run() {
		JFrame frame = new JFrame();
		frame.setLayout(new FlowLayout());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JButton btn = new JButton("Open Dialog");
		// The listener gets this button so it can read and replace its font.
		btn.addActionListener(new FontButtonListener(this, btn));
		frame.add(btn);
		frame.setSize(640, 480);
		frame.setVisible(true);
	}
}
