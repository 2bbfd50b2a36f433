/*
 * Attaches a filters-bar listener to image tasks that the processing task publishes, so the
 * per-image progress bar follows the current task.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.tasks.ProcessImageTask;

import java.util.List;

import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

/**
 * Listener to get process images task value and listen this process
 */
final class ProcessTaskListener extends TaskListener.Adapter
{
    final ProcessPanel panel;

    ProcessTaskListener(ProcessPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void process(TaskEvent event)
    {
        // Published values arrive in batches, and only the last task in each batch gets an
        // ImageTaskPropertyListener.
        List<ProcessImageTask> imageTasks = (List<ProcessImageTask>) event.getValue();
        ProcessImageTask imageTask = imageTasks.get(imageTasks.size() - 1);
        imageTask.addPropertyChangeListener(new ImageTaskPropertyListener(this));
    }
}
