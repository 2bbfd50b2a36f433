/*
 * Runs a list of stored decorations one after another over the current batch. The user fills the
 * list with decoration file URIs, and the Process action starts a background worker that handles
 * each entry in turn: it loads the entry's effects into the shared model, points the output either
 * at a per-decoration directory or at a name suffix, and runs a batch task. The worker reads the
 * shared output settings before its loop changes them and puts them back afterwards. Cancel asks
 * the worker to stop and closes the window, and the window also closes when the worker finishes.
 */
package com.quabelix.decoration;

import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.component.DecoFileTypes;
import com.quabelix.decoration.component.DisplayNameCellRenderer;
import com.quabelix.decoration.tasks.BatchProcessTask;
import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public final class BatchDecorationPanel extends JPanel {
	private DecorationPanel decorationPanel;
	private DecorationModel context;
	private AdvancedList<String> filterList;
	private JCheckBox includeDirectories;
	private JButton cancelButton;
	private JButton processButton;
	/**
	 * Set by start; it stays null until the first run, and in that case cancel only closes the
	 * window.
	 */
	private BatchWorker worker;
	
	BatchDecorationPanel(DecorationPanel decorationPanel, DecorationModel context) {
		this.decorationPanel = decorationPanel;
		this.context = context;
		setName("BatchDecorationPanel");
		setLayout(new BorderLayout(10, 10));
		setBorder(new EmptyBorder(10, 10, 10, 10));
		// The panel supplies its own Process and Cancel buttons, so this property is set to false.
		putClientProperty("Window.OKCancelButtons", false);
		
		filterList = new AdvancedList<String>();
		filterList.setName("filterList");
		filterList.setCellRenderer(new DisplayNameCellRenderer());
		filterList.enableEditing(this::selectFiles);
		String viewportText = context.getRscString(this, "DecoFiles.viewport");
		add(filterList.wrapInTextScrollPane(viewportText), BorderLayout.CENTER);
		JPanel buttonsPanel = filterList.createManagementButtons();
		
		
		includeDirectories = new JCheckBox();
		includeDirectories.setName("jcbInDirectories");
		// The checkbox starts from the saved batch setting, and the worker writes its state back
		// when a run starts.
		boolean inDirectories = context.getFileNamer().getBatchInDirectories();
		includeDirectories.setSelected(inDirectories);
		includeDirectories.setText(context.getRscString(this, "InDirectories"));
		
		JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		processButton = new JButton();
		processButton.setName("jbProcess");
		cancelButton = new JButton();
		cancelButton.setName("jbCancel");
		okCancelPanel.add(processButton);
		okCancelPanel.add(cancelButton);

		JPanel southPanel = new JPanel(new VerticalLayout(5));
		southPanel.add(buttonsPanel);
		southPanel.add(includeDirectories);
		southPanel.add(okCancelPanel);
		add(southPanel, BorderLayout.SOUTH);
		
		processButton.setAction(new QuickAction(context, "ProcessBatchDeco", this::start));
		cancelButton.setAction(new QuickAction(context, "CancelBatchDeco", this::cancel));
	}

	/**
	 * Opens a chooser limited to decoration files. In single mode it returns the chosen file's URI
	 * string to the caller. In multi mode it appends every chosen URI to the list itself and
	 * returns null. A dismissed chooser returns null in both modes.
	 */
	public String selectFiles(boolean multi, String url) {
		JFileChooser chooser = JFileChooserUtils.showFileChooser(context, true,
				multi, DecoFileTypes.DECO_FILE_FILTER, "Decoration", null);
		if (chooser != null) {
			if (!multi) {
				return chooser.getSelectedFile().toURI().toString();
			} else {
				for (File f : chooser.getSelectedFiles()) {
					filterList.addValue(f.toURI().toString());
				}
			}
		}
		return null;
	}

	@org.jdesktop.application.Action
	public final void add() {
		selectFiles(true, null);
	}

	@org.jdesktop.application.Action
	public final void remove() {
		// Removes the selected entry and keeps a selection nearby: the same index if a later row
		// moved up into it, otherwise the new last row. Example: removing index 2 of 3 rows leaves
		// a size of 2, so index 1 is selected; removing the only row selects nothing.
		int index = filterList.getSelectedIndex();
		if (index == -1) {
			return;
		}
		DefaultListModel model = (DefaultListModel) filterList.getModel();
		model.remove(index);
		int size = model.getSize();

		if (index < size) {
			filterList.setSelectedIndex(index);
		} else if (size > 0) {
			filterList.setSelectedIndex(size - 1);
		}
	}

	/**
	 * @return the batch over the decorations, not yet executed
	 */
	public final BatchWorker processBatch() {
		return new BatchWorker();
	}

	/**
	 * A new worker is created for every run because a SwingWorker executes only once; the Approved
	 * property then marks the panel as accepted.
	 */
	public boolean start() {
		worker = new BatchWorker();
		worker.execute();
		putClientProperty("Approved", true);
		return true;
	}

	public boolean cancel() {
		if (worker != null) {
			// cancel(false) does not interrupt the background thread; the loop notices isCancelled
			// before it starts the next decoration.
			worker.cancel(false);
		}
		WindowUtils.closeWindow(this);
		return true;
	}

	final class BatchWorker extends SwingWorker<Object, Object> {
		private BatchDecorationPanel owner;

		BatchWorker() {
			owner = BatchDecorationPanel.this;
		}

		@Override
		protected Object doInBackground() throws Exception {
			// Read before the loop changes them, so both can be put back once the loop ends.
			OutputSettings fileNamer = owner.context.getFileNamer();
			String tmpSuffix = fileNamer.getRenameSuffix();
			File outputDir = fileNamer.getOutputDir();
			
			// setup the file namer
			boolean inDirectories = owner.includeDirectories.isSelected();
			fileNamer.setBatchInDirectories(inDirectories);
			
			// select all items in the list
			ListSelectionModel selectionModel = owner.filterList.getSelectionModel();
			ListModel<String> model = owner.filterList.getModel();
			// Selecting every row marks the work still to do, and each row is deselected once its
			// decoration has run; Process stays disabled until done re-enables it.
			SwingUtilities.invokeAndWait(() -> { // the list and buttons change on the event thread
				selectionModel.addSelectionInterval(0, model.getSize() - 1);
				owner.processButton.setEnabled(false);
			});

			for (int i = 0; i < model.getSize(); i++) {
				if (isCancelled()) {
					break; // stopped: the next decorations are not processed
				}
				// select decoration
				final String deco = model.getElementAt(i);
				// The worker waits for this load on the event thread, so the model holds this
				// decoration's effects before the batch task is built from it.
				SwingUtilities.invokeAndWait(() -> DecorationXml.loadEffectsAndRecord(deco, owner.context));
				if (inDirectories) {
					// create directory for the deco
					String path = outputDir.getPath() + " - " + IOUtils.toFileName(URLUtils.getDisplayName(deco));
					File f = new File(path);
					if (!f.exists()) {
						f.mkdir();
					}
					// process file
					SwingUtilities.invokeAndWait(() -> owner.decorationPanel.processFile(path));
				} else {
					// change suffix
					fileNamer.setRenameSuffix(" - " + URLUtils.getDisplayName(deco));
				}
				// process batch
				BatchProcessTask[] task = new BatchProcessTask[1];
				SwingUtilities.invokeAndWait(() -> task[0] = owner.decorationPanel.getProcessPanel().createBatchTask());
				DecoFileTypes.runTask(task[0], this);
				int row = i;
				// row copies i because the lambda needs an effectively final value.
				SwingUtilities.invokeAndWait(() -> selectionModel.removeSelectionInterval(row, row));
			}
			if (isCancelled()) {
				SwingUtilities.invokeAndWait(owner.decorationPanel.getProcessPanel()::stopProcess); // the Process button comes back
			}
			// Restores the suffix, then passes the original directory to the panel and the
			// settings, so runs after the batch use the output that was set before it.
			fileNamer.setRenameSuffix(tmpSuffix);
			SwingUtilities.invokeAndWait(() -> owner.decorationPanel.processFile(outputDir.getPath()));
			fileNamer.setOutputDir(outputDir.getPath());
			return null;
		}
		
		@Override
		protected void done() {
			// Runs on the event thread after doInBackground ends, whether it finished, failed or
			// was cancelled.
			owner.processButton.setEnabled(true);
			WindowUtils.closeWindow(owner);
		}
	}
}
