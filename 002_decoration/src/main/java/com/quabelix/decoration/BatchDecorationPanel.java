package com.quabelix.decoration;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.util.WindowUtils;

public final class BatchDecorationPanel extends JPanel {

    DecorationApp app;
    DecorationSettings context;
    JList filterList;
    private JButton addButton;
    private JButton removeButton;
    JCheckBox inDirectoriesCheckBox;
    private JButton cancelButton;
    private JButton processButton;

    BatchDecorationPanel(DecorationApp mainApp, DecorationSettings mainContext) {
        app = mainApp;
        context = mainContext;

        initUI();

        ActionMap actionMap = context.getAppContext().getActionMap(this);
        addButton.setAction(actionMap.get("add"));
        removeButton.setAction(actionMap.get("remove"));
    }

    public final void initUI() {
        setLayout(new BorderLayout(10, 10));
        setBorder(new EmptyBorder(10, 10, 10, 10));

        filterList = new JList(new com.quabelix.decoration.component.RefreshableListModel());
        filterList.setName("filterList");
        filterList.setCellRenderer(new com.quabelix.decoration.component.TooltipListCellRenderer());
        this.add(new JScrollPane(filterList), BorderLayout.CENTER);

        // Initialize buttons
        ActionMap actionMap = context.getAppContext().getActionMap(BatchDecorationPanel.class, this);

        // Initialize Add and Remove
        JPanel panelAddRemoveRefresh = new JPanel(new VerticalLayout(5));

        addButton = new javax.swing.JButton();
        addButton.setAction(actionMap.get("add"));
        addButton.setName("jbAdd");
        panelAddRemoveRefresh.add(addButton);

        removeButton = new javax.swing.JButton();
        removeButton.setAction(actionMap.get("remove"));
        removeButton.setName("jbRemove");
        panelAddRemoveRefresh.add(removeButton);

        add(panelAddRemoveRefresh, BorderLayout.EAST);

        // Initialize what is under the list
        ResourceMap resourceMap = context.getAppContext().getResourceMap(BatchDecorationPanel.class);
        inDirectoriesCheckBox = new javax.swing.JCheckBox();
        inDirectoriesCheckBox.setName("jcbInDirectories"); // NOI18N
        boolean selected = context.getOutputSettings().isInDirectories();
        inDirectoriesCheckBox.setSelected(selected);
        inDirectoriesCheckBox.setText(resourceMap.getString("jcbInDirectories.text")); // NOI18N
        JPanel panelOKCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        processButton = new javax.swing.JButton();
        processButton.setAction(actionMap.get("processBatch"));
        processButton.setName("jbProcess"); // NOI18N
        cancelButton = new javax.swing.JButton();
        cancelButton.setAction(actionMap.get("cancel"));
        cancelButton.setName("jbCancel"); // NOI18N
        panelOKCancel.add(processButton);
        panelOKCancel.add(cancelButton);
        JPanel southPanel = new JPanel(new VerticalLayout(5));
        southPanel.add(inDirectoriesCheckBox);
        southPanel.add(panelOKCancel);
        add(southPanel, BorderLayout.SOUTH);

        putClientProperty("Title", context.getAppContext().getResourceMap(BatchDecorationPanel.class).getString("BatchDecorationPanel.title"));
    }

    @Action
    public final void add() {
        String[] filenames = app.selectFiles(true);
        if (filenames == null) {
            return;
        }

        DefaultListModel model = (DefaultListModel) filterList.getModel();
        for (int i = 0; i < filenames.length; i++) {
            String file = filenames[i];
            int index = filterList.getSelectedIndex();
            if (index == -1) {
                model.addElement(file);
                filterList.setSelectedIndex(model.getSize() - 1);
            } else {
                model.add(index + 1, file);
                filterList.setSelectedIndex(index + 1);
            }
        }
    }

    @Action
    public final void remove() {
        int index = filterList.getSelectedIndex();
        if (index == -1) {
            return;
        }
        DefaultListModel model = (DefaultListModel) filterList.getModel();
        model.remove(index);
        int size = model.getSize();

        if (index < size) {
            filterList.setSelectedIndex(index);
        } else if (size > 0) {
            filterList.setSelectedIndex(size - 1);
        }
    }

    @Action
    public final Task processBatch() {
        return new BatchProcessTask(this);
    }

    @Action
    public final void cancel() {
        closeWindow();
    }

    final void closeWindow() {
        Window window = WindowUtils.findWindow(this);
        if (window != null) {
            window.dispose();
            window.setVisible(false);
        }
    }
}
