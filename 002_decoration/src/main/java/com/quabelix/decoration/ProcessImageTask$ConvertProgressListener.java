package com.quabelix.decoration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProcessImageTask$ConvertProgressListener implements PropertyChangeListener {
	
	private int totalSteps;
	private ProcessImageTask task;
	
	ProcessImageTask$ConvertProgressListener(ProcessImageTask task, int totalSteps) {
		this.task = task;
		this.totalSteps = totalSteps;
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		if ("progress".equals(e.getPropertyName())) {
			int value = (Integer) e.getNewValue();
			int progress = 100 / totalSteps + value * (totalSteps - 2) / totalSteps;
			task.setProgress(progress);
		} else if ("message".equals(e.getPropertyName())) {
			String message = (String) e.getNewValue();
			task.setMessage(message);
		} else if ("done".equals(e.getPropertyName())) {
			task.setProgress((totalSteps - 1) * 100 / totalSteps);
		}
	}
}
