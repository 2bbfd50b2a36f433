package com.quabelix.decoration;

import java.awt.Window;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXHeader;
import org.jdesktop.swingx.util.WindowUtils;

/**
 * Panel to edit the output options
 */
public final class OutputOptionsPanel extends JPanel {

	private DecorationSettings model;
	private JButton cancelButton;
	private JButton okButton;
	private JComboBox overwriteBox;
	private JComboBox formatBox;
	private JLabel overwriteLabel;
	private JLabel qualityLabel;
	private JLabel suffixLabel;
	private JLabel formatLabel;
	private JSlider qualitySlider;
	private JTextField suffixField;
	private JXHeader header;

    public OutputOptionsPanel(DecorationSettings model) {
    	this.model = model;
		suffixLabel = new JLabel();
		suffixField = new JTextField();
		header = new JXHeader();
		qualityLabel = new JLabel();
		qualitySlider = new JSlider();
		okButton = new JButton();
		cancelButton = new JButton();
		overwriteLabel = new JLabel();
		overwriteBox = new JComboBox();
		formatLabel = new JLabel();
		formatBox = new JComboBox();
		ResourceMap resourceMap = Application.getInstance(DecorationApp.class).getContext().getResourceMap(OutputOptionsPanel.class);
		setName("Form");
		suffixLabel.setText(resourceMap.getString("jlRenameSuffix.text")); // NOI18N
		suffixLabel.setName("jlRenameSuffix"); // NOI18N
		suffixField.setToolTipText(resourceMap.getString("jtfRenameSuffix.toolTipText")); // NOI18N
		suffixField.setName("jtfRenameSuffix"); // NOI18N
		header.setDescription(resourceMap.getString("jxhSaveOptions.description")); // NOI18N
		header.setName("jxhSaveOptions"); // NOI18N
		header.setTitle(resourceMap.getString("jxhSaveOptions.title")); // NOI18N
		qualityLabel.setText(resourceMap.getString("jlQuality.text")); // NOI18N
		qualityLabel.setName("jlQuality"); // NOI18N
		qualitySlider.setMajorTickSpacing(20);
		qualitySlider.setPaintLabels(true);
		qualitySlider.setPaintTicks(true);
		qualitySlider.setValue(80);
		qualitySlider.setName("jsQuality"); // NOI18N
		ActionMap actionMap = Application.getInstance(DecorationApp.class).getContext().getActionMap(OutputOptionsPanel.class, this);
		okButton.setAction(actionMap.get("ok")); // NOI18N
		okButton.setName("jbOk"); // NOI18N
		cancelButton.setAction(actionMap.get("cancel")); // NOI18N
		cancelButton.setName("jbCancel"); // NOI18N
		overwriteLabel.setText(resourceMap.getString("jlOverwrite.text")); // NOI18N
		overwriteLabel.setName("jlOverwrite"); // NOI18N
		overwriteBox.setModel(new DefaultComboBoxModel(new String[] { resourceMap.getString("Always"), resourceMap.getString("Never"), resourceMap.getString("Ask") }));
		overwriteBox.setName("jcbOverwrite"); // NOI18N
		formatLabel.setText(resourceMap.getString("jlSaveFormat.text")); // NOI18N
		formatLabel.setName("jlSaveFormat"); // NOI18N
		formatBox.setModel(new DefaultComboBoxModel(new String[] { resourceMap.getString("AsInput"), "jpeg", "png" }));
		formatBox.setToolTipText(resourceMap.getString("jcbSaveFormat.toolTipText")); // NOI18N
		formatBox.setName("jcbSaveFormat"); // NOI18N
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.LEADING)
		.add(layout.createSequentialGroup()
		.addContainerGap()
		.add(overwriteLabel)
		.addPreferredGap(LayoutStyle.UNRELATED)
		.add(overwriteBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		.addContainerGap(180, Short.MAX_VALUE))
		.add(header, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
		.add(GroupLayout.TRAILING, layout.createSequentialGroup()
		.addContainerGap(148, Short.MAX_VALUE)
		.add(okButton)
		.addPreferredGap(LayoutStyle.RELATED)
		.add(cancelButton)
		.addContainerGap())
		.add(layout.createSequentialGroup()
		.addContainerGap()
		.add(suffixLabel)
		.addPreferredGap(LayoutStyle.RELATED)
		.add(suffixField, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
		.add(76, 76, 76))
		.add(layout.createSequentialGroup()
		.addContainerGap()
		.add(formatLabel)
		.addPreferredGap(LayoutStyle.RELATED)
		.add(formatBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		.addContainerGap(175, Short.MAX_VALUE))
		.add(GroupLayout.TRAILING, layout.createSequentialGroup()
		.addContainerGap()
		.add(qualityLabel)
		.addPreferredGap(LayoutStyle.RELATED)
		.add(qualitySlider, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
		.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
			.add(header, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.UNRELATED)
			.add(layout.createParallelGroup(GroupLayout.BASELINE)
			.add(suffixLabel)
			.add(suffixField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.add(18, 18, 18)
			.add(layout.createParallelGroup(GroupLayout.BASELINE)
			.add(overwriteLabel)
			.add(overwriteBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.UNRELATED)
			.add(layout.createParallelGroup(GroupLayout.BASELINE)
			.add(formatLabel)
			.add(formatBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.UNRELATED)
			.add(layout.createParallelGroup(GroupLayout.LEADING)
			.add(qualityLabel)
			.add(qualitySlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(layout.createParallelGroup(GroupLayout.BASELINE)
			.add(cancelButton)
			.add(okButton))
			.addContainerGap())
		);
		
		OutputOptions oo = model.getOutputSettings();
		
		suffixField.setText(oo.getRenameSuffix());
		overwriteBox.setSelectedIndex(oo.getOverwriteMode());
		qualitySlider.setValue((int) oo.getQuality());
		formatBox.setSelectedIndex(oo.getSaveFormat());
		putClientProperty("Title", model.getAppContext().getResourceMap(OutputOptionsPanel.class).getString("OutputOptionsPanel.title"));
		putClientProperty("DefaultFocus", okButton);
	}

	@Action
	public void ok() {
		OutputOptions oo = model.getOutputSettings();
		oo.setRenameSuffix(suffixField.getText());
		oo.setQuality((float) qualitySlider.getValue());
		oo.setSaveFormat(formatBox.getSelectedIndex());
		oo.setOverwriteMode(overwriteBox.getSelectedIndex());
		closeWindow();
	}

	@Action
	public void cancel() {
		closeWindow();
	}

	private void closeWindow() {
		Window w = WindowUtils.findWindow(OutputOptionsPanel.this);
		if (w != null) {
			w.dispose();
			w.setVisible(false);
		}
	}
}
