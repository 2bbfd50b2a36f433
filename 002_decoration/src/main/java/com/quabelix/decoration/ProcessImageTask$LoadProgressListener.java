package com.quabelix.decoration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProcessImageTask$LoadProgressListener implements PropertyChangeListener {
	
	private int totalSteps;
	private ProcessImageTask task;
	
	ProcessImageTask$LoadProgressListener(ProcessImageTask task, int totalSteps) {
		this.task = task;
		this.totalSteps = totalSteps;
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		if ("progress".equals(e.getPropertyName())) {
			int value = (Integer) e.getNewValue();
			task.setProgress(value / totalSteps);
			task.setMessage(task.resources.getString("Loading") + " ...");
		} else if ("done".equals(e.getPropertyName())) {
			task.setProgress(100 / totalSteps);
			task.setMessage(task.resources.getString("Loaded"));
		}
	}
}
