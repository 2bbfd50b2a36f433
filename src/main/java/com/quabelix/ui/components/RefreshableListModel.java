package com.quabelix.ui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;

/** List model that can refresh an item
 * It also keeps a selection of rows of its own, apart from any JList: while rows are selected, going through
 * the model (for-each, iterator, stream, toList) gives the selected rows only, in list order; the indexed
 * methods (getSize, getElementAt, get...) always give every row. A null selection means every row.
 */
public class RefreshableListModel<T> extends DefaultListModel<T> implements Iterable<T> {

	private int[] selectedRows;

	/** Refresh item
	 * @param index position on the list
	 */
	public final void refreshItem(final int index) {
		fireContentsChanged(this, index, index);
	}

	/** Other name of {@link #refreshItem(int)} */
	public void fireRowChanged(int row) {
		refreshItem(row);
	}

	/** Sets the rows gone through, or every row with null; listeners are told that the contents changed. */
	public void setSelectedRows(int[] rows) {
		// Copied, so later changes to the caller's array don't reach it, and sorted, so rows are
		// gone through in list order: {4, 1} gives row 1 then row 4.
		selectedRows = rows == null ? null : rows.clone();
		if (selectedRows != null) {
			Arrays.sort(selectedRows);
		}
		// On an empty list the range is 0..0.
		fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
	}

	/** The first selected row, -1 when no row is selected. */
	public int getFirstSelectedRow() {
		// The rows are sorted, so this is the lowest one.
		return selectedRows == null || selectedRows.length == 0 ? -1 : selectedRows[0];
	}

	@Override
	public Iterator<T> iterator() {
		return toList().iterator();
	}

	public Stream<T> stream() {
		return toList().stream();
	}

	/** The rows gone through (the selected ones, or all) as a new list. */
	public List<T> toList() {
		// A snapshot: changing the model while going through it does not change what is gone
		// through.
		List<T> list = new ArrayList<>(Collections.list(elements()));
		if (selectedRows != null) {
			List<T> selected = new ArrayList<>();
			for (int row : selectedRows) {
				// Selected rows past the end (after removals) are skipped. A row given twice gives
				// its element twice.
				if (row >= 0 && row < list.size()) {
					selected.add(list.get(row));
				}
			}
			return selected;
		}
		return list;
	}

	/** Replaces the elements (a loaded .deco replaces the filter list). */
	public void loadElements(List<T> elements) {
		// Listeners see the removal, then the added rows.
		clear();
		addAll(elements);
	}
}
