/*
 * Applies a randomly picked decoration from a chosen directory, with its work done by a
 * RandomDecoFileOp. The UI edits the directory and the SameDecoPerURL flag, and setParam saves
 * each value before forwarding it to the op. setFileLocation passes the image URL on to the op.
 */
package com.quabelix.decoration.filter;

import com.quabelix.ui.components.RefreshableListModel;

import java.net.URL;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter for random decoration
 */
public class RandomDecoFileFilter extends AbstractImageFilter implements FileLocationAware {

    public RandomDecoFileFilter() {
        super(new RandomDecoFileOp());
    }

    @Override
    public JPanel getUserInterface() {
        // The empty extension list and the "" description make this directory browser remember its
        // location under the key "", with no image preview.
        JPanel directoryPanel = ParameterPanelFactory.createFilePanel("RandomDecoDirectory", this, new String[]{}, "");
        JComponent sameDecoPanel = ParameterPanelFactory.createCheckPanel("SameDecoPerURL", this);

        JPanel ui = new JPanel();
        ui.setLayout(new VerticalLayout(5));
        ui.add(directoryPanel);
        ui.add(sameDecoPanel);
        return ui;
    }

    @Override
    public void setParam(String propName, String value) {
        super.setParam(propName, value);
        RandomDecoFileOp op = (RandomDecoFileOp) getFilter();
        if (propName.equals("RandomDecoDirectory")) {
            op.setDecoDirectory(value);
        } else if (propName.equals("SameDecoPerURL")) {
            op.setSameDecoPerURL(Boolean.parseBoolean(value));
        }
    }

    @Override
    public void setFileLocation(URL fileLocation) {
        RandomDecoFileOp op = ((RandomDecoFileOp) getFilter());
        // A null location clears the op's image URL instead of throwing.
        op.setImageUrl(fileLocation == null ? null : fileLocation.toString());
    }

    /**
     * Reports transparency when any filter in the op's list is transparent. It returns false when
     * the op has no list or every filter is opaque.
     */
    @Override
    public boolean isTransparent() {
        RandomDecoFileOp op = (RandomDecoFileOp) getFilter();
        RefreshableListModel filters = op.getFilters();
        if (filters == null) {
            return false;
        }
        for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
            ImageFilter filter = (ImageFilter) iterator.next();
            if (filter.isTransparent()) {
                return true;
            }
        }
        return false;
    }
}
