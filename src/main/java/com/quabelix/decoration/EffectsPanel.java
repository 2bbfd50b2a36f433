/*
 * Builds a three-pane editor for one effect named by the model's Effect parameter: source
 * thumbnails on the left, the parsed filter's controls and a process button in the middle, and
 * result thumbnails on the right. The parsed filter becomes the model's only image filter, so a
 * batch run applies just that effect. processImage sends the batch output into a new temporary
 * directory; when the task completes, it restores the previous output directory and lists the
 * files produced as results.
 */
package com.quabelix.decoration;

import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.component.ComponentPaths;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.tasks.BatchProcessTask;
import com.quabelix.io.LogManager;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;

import org.jdesktop.swingx.VerticalLayout;

public final class EffectsPanel extends JPanel {
	private JSplitPane outerSplit;
	private JSplitPane innerSplit;
	private ThumbnailsListPanel sourceThumbnails, resultThumbnails;
	private JProgressBar progressBar;
	private DecorationModel context;
	private String effectName;
	
	public EffectsPanel(DecorationModel context) {
		this.context = context;
		String effect = context.getParam("Effect");
		setName("EffectsPanel");
		effectName = effect;
		
		sourceThumbnails = new ThumbnailsListPanel(context);
		resultThumbnails = new ThumbnailsListPanel(context, false);
		
		sourceThumbnails.setBackgroundText(context.getRscString(this, "Thumbnails.viewport"));
		resultThumbnails.setBackgroundText(context.getRscString(this, "Thumbnails.viewport.save"));
		
		// get the filter and its UI
		ImageFilter filter = DecorationXml.parseFilter(effect);
		context.getImageFilters().clear();
		context.getImageFilters().addElement(filter);
		JPanel filterUI = filter.getUserInterface();
		JPanel editFilterPanel = new JPanel();
		editFilterPanel.setLayout(new BoxLayout(editFilterPanel, BoxLayout.Y_AXIS));
		editFilterPanel.add(Box.createVerticalGlue());

		QuickAction processAction = new QuickAction(context, "process", this::processImage);
		// The empty name keeps the button from showing any text.
		processAction.putValue(Action.NAME, "");
		JButton processButton = new JButton(processAction);
		progressBar = new JProgressBar();
		JPanel processButtonPanel = new JPanel(new VerticalLayout());
		processButtonPanel.add(processButton);
		processButtonPanel.add(progressBar);
		editFilterPanel.add(processButtonPanel);
		
		editFilterPanel.add(Box.createVerticalGlue());
		
		if (!effectName.startsWith("DecoFileFilter[")) {
			editFilterPanel.add(filterUI);
		}

		editFilterPanel.add(filterUI);
				
		// compose the panel
		outerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		outerSplit.setOneTouchExpandable(true);
		outerSplit.setDividerLocation(0.4f);
		// A resize weight of 0.5 splits extra width evenly between the source pane and the inner
		// split.
		outerSplit.setResizeWeight(0.5f);
		innerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		innerSplit.setOneTouchExpandable(true);
		innerSplit.setDividerLocation(0.3f);
		outerSplit.setLeftComponent(sourceThumbnails);
		outerSplit.setRightComponent(innerSplit);
		innerSplit.setLeftComponent(editFilterPanel);
		innerSplit.setRightComponent(resultThumbnails);
		setLayout(new BorderLayout());
		add(outerSplit, BorderLayout.CENTER);
		setPreferredSize(new Dimension(900, 500));
	}
	
	/**
	 * Each run writes into a fresh temporary directory so that results from earlier runs are not
	 * mixed in. The previous output directory is captured here and put back in the done callback,
	 * after the task has finished. Returns true once the task has started, or false if any setup
	 * step throws.
	 */
	public boolean processImage() {
		try {
			File outputDir = ComponentPaths.createTempDirectory("decoration-");
			File oldOutputDir = context.getFileNamer().getOutputDir();
			context.getFileNamer().setOutputDir(outputDir.getAbsolutePath());
			// remove all
			RefreshableListModel results = (RefreshableListModel) resultThumbnails.getImagesList().getModel();
			// Cleared before the run so that only this run's files appear.
			results.clear();
			// start batch process
			BatchProcessTask task = new BatchProcessTask(context);
			// Ties the progress bar to the task's progress.
			AsyncUIUtils.link(task, progressBar);
			AsyncUIUtils.whenDone(task, doneTask -> { 
				context.getFileNamer().setOutputDir(oldOutputDir.getPath());
				// add processed images to thumbnails panel
				RefreshableListModel model = (RefreshableListModel) resultThumbnails.getImagesList().getModel();
				for (File f : outputDir.listFiles()) {
					try {
						// Each result file is removed when the JVM exits, but until then its
						// thumbnail can still be shown.
						f.deleteOnExit();
						model.addElement(f.toURI().toURL());
					} catch (Exception e) {
						LogManager.logError(e);
					}
				}
			});
			// execute runs the task in the background, so this method returns without waiting for
			// the results.
			task.execute();
		} catch (Exception e) {
			LogManager.logError(e);
			return false;
		}
		return true;
	}
}
