package com.quabelix.decoration;

import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.JHLabsFilter;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel for adjusting the parameters of a filter
 */
public final class FilterParametersPanel extends JPanel {
    private DecorationModel context;

    /**
     * The filter to adjust the parameters for
     */
    private ImageFilter filter;

    /**
     * Map for storing the original parameters in order to be restored by using
     * Cancel
     */
    private Map<String, String> savedParams;

    /**
     * The list model
     */
    private RefreshableListModel<ImageFilter> model;

    /**
     * Informs whether the process has been cancelled or validted
     */
    private boolean cancelled;

    /**
     * Constructor for the filter parameters panel
     */
    FilterParametersPanel(DecorationModel context, ImageFilter filter,
                          RefreshableListModel<ImageFilter> model) {
        this.context = context;
        this.filter = filter;
        this.model = model;
        initComponents();
    }

    /**
     * Initialize the UI
     */
    private void initComponents() {
        setName("FilterParametersPanel");
        setLayout(new BorderLayout(5, 5));
        
        // Add the components of the panel
        JPanel p = ComponentFactory.createHeader(filter.getName(), filter.getDescription());
        JPanel ui = filter.getUserInterface();
        ui.setBorder(new EmptyBorder(5, 8, 0, 8));
        add(p, BorderLayout.NORTH);
        add(ui, BorderLayout.CENTER);
        
        // Keep a copy of the original parameters (used for the cancel button)
        savedParams = new LinkedHashMap<>();       
        // The copy is taken once, before any edit through the filter's UI, so Cancel can roll back
        // to the values the dialog opened with.
        savedParams.putAll(filter.getParams());
        
        // Extra preview action refreshing the filter's row
        putClientProperty("Window.RememberPopupsPositionAndSize", Boolean.FALSE);
        // The extra window action re-renders this filter's row so edits can be previewed before OK
        // or Cancel.
        QuickAction action = new QuickAction(context, "preview", this::refreshRow);
        putClientProperty("Window.ExtraActions", Arrays.asList(new Action[]{action}));
        
    }
    
    /**
     * Refresh the preview with the new filter parameters
     */
    public final void preview()
    {
        refreshRow();
    }

    /**
     * The row is looked up on every call rather than stored, because the list can be reordered
     * while the panel is open. It returns true so it can serve as the action callback.
     */
    public final boolean refreshRow() {
        // Refresh the element in the list
        int row = model.indexOf(filter);
        model.fireRowChanged(row);
        return true;
    }

    /**
     * OK button handler
     */
    public final boolean saveParameters() {
        // Get the key for that filter
        String className = filter.getClass().getName();
        // JHLabs filters share one class, so the wrapped filter name is appended to keep their
        // stored parameters apart, giving a key of the form "<class name>[<filter name>]".
        if (filter instanceof JHLabsFilter) {
            className += "[" + ((JHLabsFilter) filter).getFilterName() + "]";
        }
        // Put the parameters and their values into the hash table
        context.putParameters(className, filter.getParams());
        refreshRow();
        return true;
    }

    /**
     * Cancel button handler
     */
    public final boolean restoreParameters() {
        // Restore the original parameters of the filter
        Set<Map.Entry<String,String>> entry = savedParams.entrySet();
        // Only keys present in the snapshot are written back. A parameter added after the snapshot
        // keeps its current value.
        for (Iterator<Map.Entry<String,String>> it = entry.iterator(); it.hasNext();) {
            Map.Entry<String,String> e = it.next();
            filter.setParam(e.getKey(), e.getValue());
        }

        // This is the only place the flag is set; saveParameters leaves it false.
        cancelled = true;
        refreshRow();
        return true;
    }

    /**
     * Informs whether the process was validated or cancelled
     *
     * @return boolean If the process has been cancelled is returns true, false if
     * it has been validated
     */
    public final boolean isCancelled()
    {
        return cancelled;
    }
}
