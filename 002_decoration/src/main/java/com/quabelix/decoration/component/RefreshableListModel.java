package com.quabelix.decoration.component;

import javax.swing.DefaultListModel;

/** List model that can refresh an item
 */

public final class RefreshableListModel extends DefaultListModel {
	
	/** Refresh item
	 * @param index position on the list
	 */
	public final void refreshItem(final int index) {
		fireContentsChanged(this, index, index);
	}
}
