package com.quabelix.decoration;

import com.quabelix.ui.DialogUtils;

import java.io.File;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * To process the images and show the progress
 */
public final class ProcessPanel extends JPanel
{
    private JLabel outputDirLabel;
    private JTextField outputDirField;
    private JButton browseButton;
    private JButton optionsButton;
    JButton startButton;
    JButton stopButton;
    JProgressBar imagesProgressBar;
    JProgressBar filtersProgressBar;
    private DecorationSettings appContext;
    long processStartTime;

    public ProcessPanel(DecorationSettings appContext)
    {
        this.appContext = appContext;
        initComponents();
    }

    private void initComponents()
    {
        outputDirLabel = new JLabel();
        outputDirField = new JTextField();
        browseButton = new JButton();
        optionsButton = new JButton();
        startButton = new JButton();
        stopButton = new JButton();
        imagesProgressBar = new JProgressBar();
        filtersProgressBar = new JProgressBar();

        setName("Form");
        ResourceMap resourceMap = appContext.getAppContext().getResourceMap(ProcessPanel.class);

        outputDirLabel.setText(resourceMap
                .getString("jlOutputDir.text"));
        outputDirLabel.setName("jlOutputDir");

        outputDirField.setText(appContext.getOutputSettings().getOutputDirectory().getPath());
        outputDirField.setName("jtfOutputDir");

        ActionMap actionMap = appContext.getAppContext().getActionMap(ProcessPanel.class, this);
        browseButton.setAction(actionMap.get("browse"));
        browseButton.setName("jbBrowse");

        optionsButton.setAction(actionMap.get("options"));
        optionsButton.setName("jbOptions");

        startButton.setAction(actionMap.get("process"));
        startButton.setName("jbStart");

        stopButton.setAction(actionMap.get("stopProcess"));
        stopButton.setEnabled(false);
        stopButton.setName("jbStop");

        imagesProgressBar.setFocusable(false);
        imagesProgressBar.setName("jpbImages");
        imagesProgressBar.setString(resourceMap.getString("jpbImages.string"));
        imagesProgressBar.setStringPainted(true);

        filtersProgressBar.setFocusable(false);
        filtersProgressBar.setName("jpbFilters");
        filtersProgressBar.setString(resourceMap.getString("jpbFilters.string"));
        filtersProgressBar.setStringPainted(true);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(outputDirLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(outputDirField, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(browseButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(optionsButton))
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                .add(GroupLayout.LEADING, stopButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, startButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(filtersProgressBar, GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
                .add(imagesProgressBar, GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE))))
                .addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(outputDirLabel)
                .add(optionsButton)
                .add(browseButton)
                .add(outputDirField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(17, 17, 17)
                .add(layout.createParallelGroup(GroupLayout.CENTER)
                .add(startButton)
                .add(imagesProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.CENTER)
                .add(stopButton)
                .add(filtersProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    @Action
    public final void browse()
    {
        JFileChooser chooser = new JFileChooser(outputDirField.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showSaveDialog(appContext.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            outputDirField.setText(file.getPath());
            appContext.getOutputSettings().setOutputDirectory(file.getPath());
        }
    }

    @Action
    public final void options()
    {
        OutputOptionsPanel optionsPanel = new OutputOptionsPanel(appContext);
        DialogUtils.showPanelDialog(optionsPanel, appContext);
    }

    @Action
    public final Task process()
    {
        processStartTime = System.currentTimeMillis();
        stopButton.setEnabled(true);
        startButton.setEnabled(false);
        appContext.getOutputSettings().setOutputDirectory(outputDirField.getText());

        Task task = new ProcessAllImagesTask(appContext);
        task.addPropertyChangeListener(new ProcessPropertyListener(this));
        task.addTaskListener(new ProcessTaskListener(this));
        return task;
    }

    @Action
    public final void stopProcess()
    {
        stopButton.setEnabled(false);
        startButton.setEnabled(true);
        appContext.getAppContext().getTaskService().shutdown();
    }

    public final void setOutputDir(String path)
    {
        outputDirField.setText(path);
    }
}
