package com.quabelix.decoration;

import com.quabelix.decoration.tasks.BatchProcessTask;
import com.quabelix.decoration.tasks.ProcessImageTask;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.DesktopUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

/**
 * Process panel providing output options just before starting the processing.
 * Users can then stop the process. The UI also provides information about
 * processing.
 * To process the images and show the progress
 */
@SuppressWarnings("serial")
public final class ProcessPanel extends JPanel {

    /**
     * Both fields hold the same model; browse() uses appContext, the rest of the class uses
     * context.
     */
    private DecorationModel context;
    private DecorationModel appContext;
    private long startTime;
    /**
     * Set together with startTime in startTask.
     */
    long processStartTime;

    // Output options
    private JLabel outputLabel;
    private AdvancedTextField outputDirField;
    private JButton optionsButton;
    private JButton viewDirectoryButton;

    // Process actions
    private JButton processButton;
    JButton startButton;
    JButton stopButton;
    private BatchProcessTask processTask;

    // UI info
    JProgressBar fileProgressBar;
    private JProgressBar taskProgressBar;
    // The same bars under the names the listeners use
    JProgressBar imagesProgressBar;
    JProgressBar filtersProgressBar;

    /**
     * Create the process panel.
     *
     * @param context the data model
     */
    public ProcessPanel(DecorationModel context) {
        this.context = context;
        this.appContext = context;
        setName("ProcessPanel");
        outputLabel = new JLabel(context.getRscString(this, "OutputDir"));
        outputDirField = new AdvancedTextField(context, "OutputDir");
        outputDirField.setText(context.getFileNamer().getOutputDir().getPath());
        outputDirField.enableBookmarkAndHistory();
        // Enter in the field applies the directory at once. startTask also copies the field's text
        // into the file namer before each run.
        outputDirField.addActionListener(e -> context.getFileNamer().setOutputDir(outputDirField.getText()));
        // Buttons
        ApplicationActions actions = context.getActionContext();
        JButton browseButton = new JButton(actions.getAction("BrowseOutputDir", () -> chooseOutputDir()));
        optionsButton = new JButton(actions.getAction("OutputOptions", () -> showOutputOptions()));
        viewDirectoryButton = new JButton(actions.getAction("ViewDirectory", () -> viewOutputDirectory()));
        viewDirectoryButton.setHideActionText(true);
        processButton = new JButton(actions.getAction("Process", () -> startProcess()));
        stopButton = new JButton(actions.getAction("StopProcess", () -> stopProcess()));
        // Only enabled while a task runs; startTask and the completion handler toggle it against
        // the process button.
        stopButton.setEnabled(false);
        // Progress
        taskProgressBar = new JProgressBar();
        taskProgressBar.setFocusable(false);
        taskProgressBar.setString("");
        taskProgressBar.setStringPainted(true);
        fileProgressBar = new JProgressBar();
        fileProgressBar.setFocusable(false);
        fileProgressBar.setString("");
        fileProgressBar.setStringPainted(true);
        // The aliases must be assigned before the setName calls below, which go through them.
        imagesProgressBar = taskProgressBar;
        filtersProgressBar = fileProgressBar;
        startButton = processButton;
        outputDirField.setName("jtfOutputDir");
        browseButton.setName("jbBrowse");
        optionsButton.setName("jbOptions");
        startButton.setName("jbStart");
        stopButton.setName("jbStop");
        imagesProgressBar.setName("jpbImages");
        filtersProgressBar.setName("jpbFilters");
        // Panel
        setLayout(new MigLayout("", "[pref][grow]", ""));
        add(outputLabel);
        add(outputDirField, "growx, split 4");
        add(browseButton);
        add(optionsButton);
        add(viewDirectoryButton, "wrap");
        add(processButton);
        add(fileProgressBar, "growx, wrap");
        add(stopButton);
        add(taskProgressBar, "growx");
        // Here the options button is only hidden; it keeps its place in the layout.
        if (context.getMode() == DecorationModel.AppMode.YUPRIGHT) {
            // No output options in this mode
            optionsButton.setVisible(false);
            outputLabel.setText(context.getRscString(this, "OutputDir.yupright"));
        }
    }

    /**
     * Show directory selection dialog.
     *
     * @return true if a directory was chosen
     */
    public final boolean chooseOutputDir() {
        JFileChooser fc = new JFileChooser(outputDirField.getText());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(context.getRscString(this, "Choose.title"));
        int returnVal = fc.showDialog(context.getApp().getMainFrame(), context.getRscString(this, "Choose.button"));
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // The field and the file namer are updated together, so the choice applies without
            // pressing Enter.
            outputDirField.setText(file.getPath());
            context.getFileNamer().setOutputDir(file.getPath());
            return true;
        }
        return false;
    }

    @org.jdesktop.application.Action
    public final void browse()
    {
        JFileChooser chooser = new JFileChooser(outputDirField.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showSaveDialog(appContext.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            outputDirField.setText(file.getPath());
            // Writes through getOutputSettings, unlike chooseOutputDir, which goes through
            // getFileNamer.
            appContext.getOutputSettings().setOutputDirectory(file.getPath());
        }
    }

    /**
     * Show dialog with output options.
     *
     * @return true if ok is pressed
     */
    public final boolean showOutputOptions() {
        OutputOptionsPanel optionsPanel = new OutputOptionsPanel(context);
        boolean ok = WindowUtils.showDialog(context, optionsPanel);
        if (ok) {
            // Options are applied only when the dialog is confirmed; cancelling discards them.
            optionsPanel.ok();
            return true;
        }
        return false;
    }

    @org.jdesktop.application.Action
    public final void options()
    {
        showOutputOptions();
    }

    /**
     * Show output directory in file manager.
     *
     * @return the result of the explore request
     */
    public final boolean viewOutputDirectory() {
        File outputDir = new File(outputDirField.getText());
        return DesktopUtils.explore(outputDir);
    }

    /**
     * Start the processing.
     *
     * @return true after the processing has started.
     */
    public final boolean startProcess() {
        // startTask only prepares the task; it starts running here.
        startTask();
        processTask.execute();
        return true;
    }

    /**
     * Prepare the process task.
     *
     * @return the process task, not yet executed
     */
    public final BatchProcessTask startTask() {
        // Both timestamps are taken at preparation, not when the task starts executing.
        startTime = System.currentTimeMillis();
        processStartTime = System.currentTimeMillis();
        stopButton.setEnabled(true);
        processButton.setEnabled(false);
        // Always update outputDir at the latest time
        context.getFileNamer().setOutputDir(outputDirField.getText());
        // Create the background task
        processTask = new BatchProcessTask(context) {
            @Override
            protected final void process(List<ProcessImageTask> chunks) {
                // Map progress to the latest running task
                ProcessImageTask lastTask = chunks.get(chunks.size() - 1);
                AsyncUIUtils.link(lastTask, fileProgressBar);
            }
        };
        AsyncUIUtils.link(processTask, taskProgressBar);
        // Invoked when task ends
        AsyncUIUtils.whenDone(processTask, e -> {
            stopButton.setEnabled(false);
            processButton.setEnabled(true);
            fileProgressBar.setString("");
            fileProgressBar.setValue(0);
            // Beep if the progress bar is hidden and the process took longer than 3 seconds
            long endTime = System.currentTimeMillis();
            if (!fileProgressBar.isVisible() && endTime - startTime > 3000) {
                Toolkit.getDefaultToolkit().beep();
            }
            context.showLicenseNotice();
        });
        // Listen to custom property to know when a file has been processed
        processTask.addPropertyChangeListener(evt -> {
            if ("filedone".equals(evt.getPropertyName())) {
                JList<?> processedList = null;
                if (processedList != null && processedList.getModel() != null) {
                    ((RefreshableListModel) processedList.getModel()).addElement((URL) evt.getNewValue());
                }
            }
        });
        return processTask;
    }

    /**
     * Prepare the process task (BatchDecorationPanel runs it for each decoration).
     *
     * @return the process task, not yet executed
     */
    public final BatchProcessTask createBatchTask() {
        // Prepares and wires the task like startProcess but leaves execution to the caller.
        return startTask();
    }

    /**
     * Stop the processing.
     *
     * @return true if the process was canceled.
     */
    public final boolean stopProcess() {
        // The buttons are reset even when no task is running.
        stopButton.setEnabled(false);
        processButton.setEnabled(true);
        if (processTask == null || processTask.isDone()) {
            return false;
        }
        // false lets the current image finish without interrupting its thread.
        processTask.cancel(false);
        return true;
    }

    /**
     * Set the output directory.
     *
     * @param outputDir the new output directory for processed files
     */
    public final void setOutputDir(String outputDir) {
        // Changes only the text field. The file namer picks the value up at the next startTask.
        this.outputDirField.setText(outputDir);
    }

    /**
     * Set the output directory the next process writes into.
     *
     * @param path the new output directory for processed files
     */
    public final void processFile(String path)
    {
        setOutputDir(path);
    }

}
