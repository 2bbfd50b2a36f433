/*
 * Drives the process panel's images progress bar and buttons from a task's progress, message and
 * done events. On done the bar is pinned at 100, Stop is disabled, Start is re-enabled and the
 * filters bar is cleared.
 */
package com.quabelix.decoration;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener to update process panel
 */
final class ProcessPropertyListener implements PropertyChangeListener
{
    private ProcessPanel panel;
    /**
     * Set by the done event and never cleared, so later progress events cannot pull the bar back
     * below 100 and each run needs a new listener.
     */
    private boolean finished;

    /**
     * Create a new property change listener for processing images
     * @param processPanel the UI of process
     */
    ProcessPropertyListener(ProcessPanel processPanel)
    {
        panel = processPanel;
        finished = false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("progress".equals(evt.getPropertyName()))
        {
            int progress = ((Integer) evt.getNewValue()).intValue();
            // Do nothing if task is finished
            if (!finished)
            {
                panel.imagesProgressBar.setValue(progress);
            }
        }
        else if ("message".equals(evt.getPropertyName()))
        {
            String text = (String) evt.getNewValue();
            panel.imagesProgressBar.setString(text);
        }
        else if ("done".equals(evt.getPropertyName()))
        {
            finished = true;
            panel.imagesProgressBar.setString("");
            panel.imagesProgressBar.setValue(100);
            panel.stopButton.setEnabled(false);
            panel.startButton.setEnabled(true);
            // Reset the filters progress
            panel.filtersProgressBar.setString("");
            panel.filtersProgressBar.setValue(0);
            long endTime = System.currentTimeMillis();
            // Beeps only when the filters bar is hidden and the run took over three seconds: a
            // start at 0 ms and done at 4500 ms gives 4500 > 3000 and a beep.
            if (!panel.filtersProgressBar.isVisible() && ((endTime - panel.processStartTime) > 3000))
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
}
