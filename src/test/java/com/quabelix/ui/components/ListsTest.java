/*
 * Tests RefreshableListModel's selection rules, where toList, forEach and stream go through the
 * selected rows only, in index order, while getSize still counts every row. It also drives
 * AdvancedList's edit actions through its action map, with an editor given to enableEditing that
 * maps a new value to "new" and an edited value to itself plus "!".
 */
package com.quabelix.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

/** The selection rules of the list model (apply only / all but the selected filters) and the list's edit actions. */
class ListsTest {

    @Test
    void selectedRowsAreWhatTheModelGoesThrough() {
        RefreshableListModel<String> model = new RefreshableListModel<>();
        model.loadElements(List.of("a", "b", "c", "d"));
        // The listener is added after loadElements, so only the selection changes below are
        // recorded.
        List<int[]> changes = new ArrayList<>();
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { }
            public void intervalRemoved(ListDataEvent e) { }
            public void contentsChanged(ListDataEvent e) {
                changes.add(new int[] { e.getIndex0(), e.getIndex1() });
            }
        });
        assertEquals(List.of("a", "b", "c", "d"), model.toList());
        assertEquals(-1, model.getFirstSelectedRow());

        // The rows are unordered and 9 is out of range: the result is b and d in index order, and
        // 9 is ignored.
        model.setSelectedRows(new int[] { 3, 1, 9 });
        assertEquals(List.of("b", "d"), model.toList());
        List<String> iterated = new ArrayList<>();
        model.forEach(iterated::add);
        assertEquals(List.of("b", "d"), iterated);
        assertEquals("b,d", String.join(",", model.stream().toList()));
        assertEquals(1, model.getFirstSelectedRow());
        assertEquals(4, model.getSize()); // the list still shows every row
        // An empty array selects nothing, so the model goes through no rows.
        model.setSelectedRows(new int[0]);
        assertEquals(List.of(), model.toList());
        // null clears the selection, and every row is gone through again.
        model.setSelectedRows(null);
        assertEquals(4, model.toList().size());
        // Three setSelectedRows calls give three contentsChanged events.
        assertEquals(3, changes.size()); // each selection change refreshes the listeners (the preview)

        // fireRowChanged sends contentsChanged with both indices at the row.
        model.fireRowChanged(2);
        assertEquals(2, changes.get(3)[0]);
        assertEquals(2, changes.get(3)[1]);
    }

    @Test
    void editActionsMoveAndRemoveTheSelectedValue() {
        AdvancedList<String> list = new AdvancedList<>();
        list.enableEditing((isNew, value) -> isNew ? "new" : value + "!");
        // With nothing selected, add appends "new", and addValue then appends b and c.
        list.getActionMap().get("add").actionPerformed(null);
        list.addValue("b");
        list.addValue("c");
        list.setSelectedIndex(2);
        // moveUp swaps c at index 2 with b, and the selection follows c to 1.
        list.getActionMap().get("moveUp").actionPerformed(null);
        assertEquals(List.of("new", "c", "b"), list.getValues());
        assertEquals(1, list.getSelectedIndex());
        list.getActionMap().get("edit").actionPerformed(null);
        // edit turns c into "c!", and moveDown takes it back to index 2.
        list.getActionMap().get("moveDown").actionPerformed(null);
        assertEquals(List.of("new", "b", "c!"), list.getValues());
        // delete removes "c!", and the selection moves to index 1, the new last row.
        list.getActionMap().get("delete").actionPerformed(null);
        assertEquals(List.of("new", "b"), list.getValues());
        assertEquals(1, list.getSelectedIndex());
    }
}
