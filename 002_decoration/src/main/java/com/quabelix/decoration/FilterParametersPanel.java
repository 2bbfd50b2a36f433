package com.quabelix.decoration;

import com.quabelix.decoration.component.RefreshableListModel;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.JHLabsFilter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.Action;
import org.jdesktop.swingx.JXHeader;
import org.jdesktop.swingx.util.WindowUtils;

/**
 * Panel for adjusting the parameters of a filter
 */
public final class FilterParametersPanel extends JPanel
{
    private DecorationSettings app;

    /**
     * The filter to adjust the parameters for
     */
    private ImageFilter filter;

    /**
     * The list model
     */
    private RefreshableListModel filterModel;

    /**
     * Map for storing the original parameters in order to be restored by using
     * Cancel
     */
    private Map<String, String> originalParams;

    /**
     * Buttons
     */
    private JButton okButton, cancelButton, previewButton;

    /**
     * Informs whether the process has been cancelled or validted
     */
    private boolean cancelled;

    /**
     * Constructor for the filter parameters panel
     */
    FilterParametersPanel(DecorationSettings app, ImageFilter filter, RefreshableListModel filterModel)
    {
        this.app = app;
        this.filter = filter;
        this.filterModel = filterModel;
        initUI();

        // Keep a copy of the original parameters (used for the cancel button)
        originalParams = new LinkedHashMap<>();
        originalParams.putAll(filter.getParams());
        putClientProperty("Title", app.getAppContext().getResourceMap(FilterParametersPanel.class).getString("FilterParametersPanel.title"));
        putClientProperty("DefaultFocus", okButton);
    }

    /**
     * Initialize the UI
     */
    public final void initUI()
    {
        setLayout(new BorderLayout(0, 0));

        // Add the components of the panel
        JXHeader header = new JXHeader(filter.getName(), filter.getDescription());
        JPanel ui = filter.getUserInterface();
        ui.setBorder(new EmptyBorder(5, 8, 0, 8));
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.add(header, BorderLayout.NORTH);
        mainPanel.add(ui, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);

        // Add the footer with the buttons
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
        ActionMap actionMap = app.getAppContext().getActionMap(FilterParametersPanel.class, this);
        previewButton = new JButton(actionMap.get("preview"));
        previewButton.setName("jbPreview");
        okButton = new JButton(actionMap.get("ok"));
        okButton.setName("jbOk");
        cancelButton = new JButton(actionMap.get("cancel"));
        cancelButton.setName("jbCancel");
        footer.add(previewButton);
        footer.add(okButton);
        footer.add(cancelButton);
        add(footer, BorderLayout.SOUTH);
    }

    /**
     * Refresh the preview with the new filter parameters
     */
    @Action
    public final void preview()
    {
        // Refresh the element in the list
        int index = filterModel.indexOf(filter);
        filterModel.refreshItem(index);
    }

    /**
     * OK button handler
     */
    @Action
    public final void ok()
    {
        // Get the key for that filter
        String filterKey = filter.getClass().getName();
        if (filter instanceof JHLabsFilter) {
            filterKey += "[" + ((JHLabsFilter) filter).getFilterName() + "]";
        }

        // Put the parameters and their values into the hash table
        app.putFilterParams(filterKey, filter.getParams());

        // Close the window
        closeWindow();
    }

    /**
     * Cancel button handler
     */
    @Action
    public final void cancel()
    {
        // Restore the original parameters of the filter
        Set entrySet = originalParams.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            filter.setParam((String) entry.getKey(), (String) entry.getValue());
        }

        cancelled = true;

        closeWindow();
    }

    private void closeWindow()
    {
        // Close the window
        Window window = WindowUtils.findWindow(this);
        if (window != null)
        {
            window.setVisible(false);
        }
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
