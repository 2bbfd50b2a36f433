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

public final class FilterParametersPanel extends JPanel {
    private DecorationModel context;

    private ImageFilter filter;
    private Map<String, String> savedParams;
    private RefreshableListModel<ImageFilter> model;

    FilterParametersPanel(DecorationModel context, ImageFilter filter,
                          RefreshableListModel<ImageFilter> model) {
        this.context = context;
        this.filter = filter;
        this.model = model;
        initComponents();
    }

    private void initComponents() {
        setName("FilterParametersPanel");
        setLayout(new BorderLayout(5, 5));
        
        JPanel p = ComponentFactory.createHeader(filter.getName(), filter.getDescription());
        JPanel ui = filter.getUserInterface();
        ui.setBorder(new EmptyBorder(5, 8, 0, 8));
        add(p, BorderLayout.NORTH);
        add(ui, BorderLayout.CENTER);
        
        savedParams = new LinkedHashMap<>();       
        savedParams.putAll(filter.getParams());
        
        // Extra preview action refreshing the filter's row
        putClientProperty("Window.RememberPopupsPositionAndSize", Boolean.FALSE);
        QuickAction action = new QuickAction(context, "preview", this::refreshRow);
        putClientProperty("Window.ExtraActions", Arrays.asList(new Action[]{action}));
        
    }
    
    public final boolean refreshRow() {
        int row = model.indexOf(filter);
        model.fireRowChanged(row);
        return true;
    }

    public final boolean saveParameters() {
        String className = filter.getClass().getName();
        if (filter instanceof JHLabsFilter) {
            className += "[" + ((JHLabsFilter) filter).getFilterName() + "]";
        }
        context.putParameters(className, filter.getParams());
        refreshRow();
        return true;
    }

    public final boolean restoreParameters() {
        Set<Map.Entry<String,String>> entry = savedParams.entrySet();
        for (Iterator<Map.Entry<String,String>> it = entry.iterator(); it.hasNext();) {
            Map.Entry<String,String> e = it.next();
            filter.setParam(e.getKey(), e.getValue());
        }
        refreshRow();
        return true;
    }
}
