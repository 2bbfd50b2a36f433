/*
 * Copies one image task's progress and message properties onto the process panel's filters
 * progress bar. It reaches the panel through the ProcessTaskListener that created it, and other
 * property names are ignored.
 */
package com.quabelix.decoration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener to update the message and the progress bar of a ProcessImageTask
 */
final class ImageTaskPropertyListener implements PropertyChangeListener
{
    private ProcessTaskListener taskListener;

    ImageTaskPropertyListener(ProcessTaskListener listener)
    {
        taskListener = listener;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("progress".equals(evt.getPropertyName()))
        {
            // Progress arrives boxed as an Integer and goes straight to the bar, so 40 sets the
            // bar to 40.
            int progress = ((Integer) evt.getNewValue()).intValue();
            taskListener.panel.filtersProgressBar.setValue(progress);
        }
        else if ("message".equals(evt.getPropertyName()))
        {
            String text = (String) evt.getNewValue();
            taskListener.panel.filtersProgressBar.setString(text);
        }
    }
}
