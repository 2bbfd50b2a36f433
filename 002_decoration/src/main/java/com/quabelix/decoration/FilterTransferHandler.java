package com.quabelix.decoration;

import com.quabelix.decoration.filter.ImageFilter;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Export the filter string when copying items
 */
final class FilterTransferHandler extends TransferHandler {
    FilterTransferHandler(FilterListPanel panel) {
    }

    /**
     * Allow only copying
     *
     * @param c JComponent
     * @return int
     */
    public final int getSourceActions(JComponent c) {
        return COPY;
    }

    protected final Transferable createTransferable(JComponent c) {
        Object[] values = ((JList) c).getSelectedValues();

        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < values.length; i++) {
            ImageFilter val = (ImageFilter) values[i];
            buff.append(val == null ? "" : val.toEffect());
            if (i != values.length - 1) {
                buff.append("|");
            }
        }

        return new StringSelection(buff.toString());
    }
}
