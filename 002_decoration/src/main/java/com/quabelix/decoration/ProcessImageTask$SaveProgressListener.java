package com.quabelix.decoration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProcessImageTask$SaveProgressListener implements PropertyChangeListener {
	
	private int totalSteps;
	private ProcessImageTask task;
	
	ProcessImageTask$SaveProgressListener(ProcessImageTask task, int totalSteps) {
		this.task = task;
		this.totalSteps = totalSteps;
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		if ("progress".equals(e.getPropertyName())) {
			int value = (Integer) e.getNewValue();
			task.setProgress((totalSteps - 1) * 100 / totalSteps + value / totalSteps);
		} else if ("message".equals(e.getPropertyName())) {
			String message = (String) e.getNewValue();
			task.setMessage(message);
		}
	}
}
