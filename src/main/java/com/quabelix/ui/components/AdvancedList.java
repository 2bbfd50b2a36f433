package com.quabelix.ui.components;

import com.quabelix.ui.EventUtils;

import java.awt.FlowLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

/**
 * A list on a {@link RefreshableListModel} whose values can be added, edited, removed, moved, copied and pasted.
 */
public class AdvancedList<T> extends JList<T> {

    /**
     * Set by enableEditing; the add, edit and double-click paths call it, so they only exist after
     * that call.
     */
    private BiFunction<Boolean, T, T> editor;

    public AdvancedList() {
        super(new RefreshableListModel<T>());
    }

    @SuppressWarnings("unchecked")
    public RefreshableListModel<T> getListModel() {
        return (RefreshableListModel<T>) getModel();
    }

    public void addValue(T value) {
        getListModel().addElement(value);
    }

    /** Every value of the list. */
    public List<T> getValues() {
        return Collections.list(getListModel().elements());
    }

    /**
     * Puts the actions add, delete, edit, moveUp, moveDown, copy and paste in the action map.
     * The editor is called with (true, null) to add: it gives the new value, or adds the values itself and gives null;
     * and with (false, value) to edit: it gives the edited value, or null when cancelled.
     * Copy and paste go through the list's transfer handler and the system clipboard.
     */
    public void enableEditing(BiFunction<Boolean, T, T> editor) {
        this.editor = editor;
        putAction("add", "Add", () -> {
            T value = this.editor.apply(true, null);
            // A null result means the editor added the values itself or was cancelled. A value
            // already in the list (by equals) is not added a second time.
            if (value != null && !getListModel().contains(value)) {
                addValue(value);
            }
        });
        putAction("edit", "Edit", () -> {
            int row = getSelectedIndex();
            // With no row selected the editor is not called and nothing changes.
            T value = row < 0 ? null : this.editor.apply(false, getListModel().get(row));
            if (value != null) {
                getListModel().set(row, value);
            }
        });
        putAction("delete", "Remove", () -> {
            int[] rows = getSelectedIndices();
            // Removes from the highest selected row down, so the lower rows keep their index: for
            // rows {1, 3}, row 3 goes first. Removing 1 first would move 3 to 2.
            for (int i = rows.length - 1; i >= 0; i--) {
                getListModel().remove(rows[i]);
            }
            if (rows.length > 0 && !getListModel().isEmpty()) {
                // Selects the row that took the first removed row's place, or the new last row.
                // For 5 rows less {3, 4}, 3 are left and row min(3, 2) = 2 is selected.
                setSelectedIndex(Math.min(rows[0], getListModel().getSize() - 1));
            }
        });
        putAction("moveUp", "Move up", () -> move(-1));
        putAction("moveDown", "Move down", () -> move(1));
        putAction("copy", "Copy", () -> getTransferHandler().exportToClipboard(this, clipboard(), TransferHandler.COPY));
        putAction("paste", "Paste", () -> getTransferHandler().importData(
                new TransferHandler.TransferSupport(this, clipboard().getContents(null))));
        addListSelectionListener(event -> updateActions());
        EventUtils.onDoubleClick(this, event -> {
            int row = locationToIndex(event.getPoint());
            // locationToIndex gives the nearest row even for a click below the last cell, so the
            // click must also fall inside that cell.
            if (row >= 0 && getCellBounds(row, row).contains(event.getPoint())) {
                getActionMap().get("edit").actionPerformed(null);
            }
        });
        // Sets the first enabled states before any selection event comes.
        updateActions();
    }

    /** A panel of buttons for the add, edit, delete, moveUp and moveDown actions. */
    public JPanel createManagementButtons() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        for (String key : new String[] { "add", "edit", "delete", "moveUp", "moveDown" }) {
            panel.add(new JButton(getActionMap().get(key)));
        }
        return panel;
    }

    /** This list in a scroll pane that shows the text while the list is empty. */
    public JComponent wrapInTextScrollPane(String emptyText) {
        return new TextBackgroundViewport(emptyText).createScrollPane(this);
    }

    private void putAction(String key, String name, Runnable job) {
        getActionMap().put(key, new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
                job.run();
                // Enabled states are refreshed after every job, because a job can change the rows
                // without changing the selected index.
                updateActions();
            }
        });
    }

    private void move(int offset) {
        int row = getSelectedIndex();
        int to = row + offset;
        // The first row can't move up and the last row can't move down; anything else is ignored.
        if (row >= 0 && to >= 0 && to < getListModel().getSize()) {
            getListModel().add(to, getListModel().remove(row));
            setSelectedIndex(to);
        }
    }

    private Clipboard clipboard() {
        return getToolkit().getSystemClipboard();
    }

    private void updateActions() {
        int row = getSelectedIndex();
        for (String key : new String[] { "edit", "delete", "copy" }) {
            enable(key, row >= 0);
        }
        enable("moveUp", row > 0);
        // Move down needs a row below the selected one.
        enable("moveDown", row >= 0 && row < getModel().getSize() - 1);
    }

    private void enable(String key, boolean enabled) {
        Action action = getActionMap().get(key);
        // A key not in the action map is skipped.
        if (action != null) {
            action.setEnabled(enabled);
        }
    }
}
