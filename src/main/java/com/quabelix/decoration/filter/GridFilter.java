package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Grid filter with columns and rows parameters
 */
public class GridFilter extends AbstractImageFilter {

	/**
	 * Constructor
	 */
  public GridFilter() {
    super(new GridOp());
  }

	/**
	 * Interface for user interaction
	 */
  @Override
  public JPanel getUserInterface() {
    // The panel limits both to 1..50.
    JPanel columnsPanel = ParameterPanelFactory.createNumberPanel("Columns", this, 1, 50, false);
    JPanel rowsPanel = ParameterPanelFactory.createNumberPanel("Rows", this, 1, 50, false);
    JPanel layoutPanel = new JPanel();
    layoutPanel.setLayout(new VerticalLayout(5));
    layoutPanel.add(columnsPanel);
    layoutPanel.add(rowsPanel);
    return layoutPanel;
  }

	/**
	 * Set parameter value
	 * @param name parameter name
	 * @param value the value
	 */
  @Override
  public void setParam(String name, String value) {
    super.setParam(name, value);
    GridOp filter = (GridOp) getFilter();
    // Values are parsed as plain integers, and a non-numeric value throws NumberFormatException.
    if (name.equals("Columns")) {
      filter.setColumns(Integer.parseInt(value));
    } else if (name.equals("Rows")) {
      filter.setRows(Integer.parseInt(value));
    }
  }  
}
