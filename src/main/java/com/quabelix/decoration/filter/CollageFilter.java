/*
 * Lets the user pick a directory, a column count and a sort order for the collage drawn by
 * CollageOp, and forwards each changed parameter to that op in setParam.
 */
package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Create a collage from the images of a directory
 *
 */
public class CollageFilter extends AbstractImageFilter {
    
    /**
     * The Order parameter is an index into this array, and the chosen entry is passed as text to
     * CollageOp.setSortOrder, which compares it against these exact names.
     */
    private static final String[] ORDERS = new String[] {"Date", "Filename", "Random"};
    
    public CollageFilter() {
        super(new CollageOp());
    }

    @Override
    public JPanel getUserInterface() {

        JPanel dirPanel = ParameterPanelFactory.createFilePanel("CollageDirectory", this, new String[0], "");
        JPanel columnsPanel = ParameterPanelFactory.createNumberPanel("Columns", this, 1, 20, false);
        JPanel sortPanel = ParameterPanelFactory.createChoicePanel("Order", this, ORDERS);
        
        JPanel root = new JPanel();
        root.setLayout(new VerticalLayout(5));
        root.add(dirPanel);
        root.add(columnsPanel);
        root.add(sortPanel);
        
        return root;
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        CollageOp collageOp = (CollageOp) getFilter();
        if (name.equals("CollageDirectory")) {
            collageOp.setCollageDirectory(value);
        } else if (name.equals("Columns")) {
            collageOp.setColumns(Integer.parseInt(value));
        } else if (name.equals("Order")) {
            int order = Integer.parseInt(value);
            // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException before the op is
            // touched.
            collageOp.setSortOrder(ORDERS[order]);
        }
    }
}
