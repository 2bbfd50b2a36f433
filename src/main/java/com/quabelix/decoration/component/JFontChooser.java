/*
 * Builds and shows a modal font dialog whose controls sit in static fields, so the listener
 * classes can read them and write the result into selectedFont. Each chooseFont call rebuilds
 * every control, replacing the previous call's, then blocks until the dialog is hidden, disposes
 * it and returns selectedFont.
 */
package com.quabelix.decoration.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** Dialog to choose new font */

public class JFontChooser extends JComponent {
	static JDialog dialog;
	private static ResourceBundle bundle;
	static JComboBox familyCombo;
	static JLabel sampleLabel;
	static SpinnerNumberModel sizeModel;
	static JCheckBox boldBox;
    static JCheckBox italicBox;
    /**
     * Set by OK to the chosen font, or to null by Cancel and by closing the window; read once the
     * modal dialog returns.
     */
    static Font selectedFont;
	
    /** Shows a modal dialog box for choosing a font; returns null if cancelled. */
	public static Font showDialog(Component parent, Font oldFont) {
		return chooseFont(parent, oldFont, null);
	}

	/** Same as {@link #showDialog(Component, Font)}, with the dialog title (null: the bundle's ChooseFont). */
	public static Font chooseFont(Component parent, Font oldFont, String title) {
		// The bundle supplies the title, the size label and the box and button captions; getString
		// throws on a missing key.
		bundle = MessageBundle.getBundle(JFontChooser.class.getName(),
				Locale.getDefault(), JFontChooser.class.getClassLoader());
	    // An invisible frame serves as the dialog's owner and is disposed with it.
	    JFrame parentFrame = new JFrame();
		dialog = new JDialog(parentFrame, bundle.getString("ChooseFont"), true);
		if (title != null) dialog.setTitle(title);
	    dialog.addWindowListener(new DialogCloseListener());
	    // With no font given, the dialog starts from Dialog, bold, 12 points.
	    if (oldFont==null) {
	    	oldFont = new Font("Dialog", Font.BOLD, 12);
	    }
	    FontActionListener listener = new FontActionListener();
	    dialog.setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridy = 0;
	    gbc.gridx = 0;
	    gbc.insets = new Insets(8, 8, 8, 8);
	    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    String[] familys = env.getAvailableFontFamilyNames();
	    sampleLabel = new JLabel("<html>abcdefghijklmnopqrstuvwxyz<br>"
	    		+"ABCDEFGHIJKLMNOPQRSTUVWXYZ<br>"
	    		+"0123456789.:,;(:*!?')</html>");
	    sampleLabel.setPreferredSize(new Dimension(340, 80));
	    sampleLabel.setFont(oldFont.deriveFont(16f));
	    dialog.add(sampleLabel, gbc);
	    gbc.gridy++;
	    // Font family
	    familyCombo = new JComboBox(familys);
	    // The family is selected before the listener is added, so no Font command fires while the
	    // size model and boxes are not yet built for this dialog.
	    familyCombo.setSelectedItem(oldFont.getFamily());
	    familyCombo.setActionCommand("Font");
	    familyCombo.addActionListener(listener);
	    dialog.add(familyCombo, gbc);
	    gbc.gridy++;
	    JPanel sizeBoldItalicPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 16, 0));
	    // Font size
	    JPanel sizePanel = new JPanel();
	    // The old font's size must lie between 1 and 120, since the model requires its starting
	    // value in that range.
	    sizeModel = new SpinnerNumberModel(oldFont.getSize(), 1, 120, 1);
	    sizeModel.addChangeListener(new FontSizeListener());
	    sizePanel.add(new JSpinner(sizeModel));
	    sizePanel.add(new JLabel(bundle.getString("Size")));
	    sizeBoldItalicPanel.add(sizePanel);
	    // Font style
	    boldBox = new JCheckBox(bundle.getString("Bold"), oldFont.isBold());
	    boldBox.setActionCommand("Bold");
	    boldBox.addActionListener(listener);
	    sizeBoldItalicPanel.add(boldBox);
	    italicBox = new JCheckBox(bundle.getString("Italic"), oldFont.isItalic());
	    italicBox.setActionCommand("Italic");
	    italicBox.addActionListener(listener);
	    sizeBoldItalicPanel.add(italicBox);
	    dialog.add(sizeBoldItalicPanel, gbc);
	    gbc.gridy++;
	    JPanel panel = new JPanel();
	    panel.setLayout(new GridLayout(1, 2, 10, 0));
	    JButton okButton = new JButton(bundle.getString("OK"));
	    okButton.setActionCommand("OK");
	    okButton.addActionListener(listener);
	    // Enter in the dialog presses OK.
	    dialog.getRootPane().setDefaultButton(okButton);
	    panel.add(okButton);
	    JButton cancelButton = new JButton(bundle.getString("Cancel"));
	    cancelButton.setActionCommand("Cancel");
	    cancelButton.addActionListener(listener);
	    panel.add(cancelButton);
	    dialog.add(panel, gbc);
	    dialog.pack();
	    dialog.setLocationRelativeTo(parent);
	    // Modal: this call blocks until a listener or the close box hides the dialog.
	    dialog.setVisible(true);
	    dialog.dispose();
	    parentFrame.dispose();
	    return selectedFont;
	}
	
	/**
	 * Joins the font name, the style words and the size with dashes: a bold italic 12-point font
	 * named X gives X-BOLDITALIC-12, and PLAIN appears only when neither style is set.
	 */
	public static String fontToString(Font font) {
		String style = font.getFontName()+"-";
		if (font.isPlain()) style += "PLAIN";
		if (font.isBold()) style += "BOLD";
		if (font.isItalic()) style += "ITALIC";
		style += "-" + font.getSize();
		return style;
	}
	
	public static void main(String[] args) {
		// Runs the demo on the event dispatch thread.
		EventQueue.invokeLater(new FontChooserDemo());
	}
}
