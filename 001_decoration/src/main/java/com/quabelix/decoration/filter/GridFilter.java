package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class GridFilter extends AbstractImageFilter {

  public GridFilter() {
    super(new GridOp());
  }

  @Override
  public JPanel getUserInterface() {
    JPanel columnsPanel = ParameterPanelFactory.createNumberPanel("Columns", this, 1, 50, false);
    JPanel rowsPanel = ParameterPanelFactory.createNumberPanel("Rows", this, 1, 50, false);
    JPanel layoutPanel = new JPanel();
    layoutPanel.setLayout(new VerticalLayout(5));
    layoutPanel.add(columnsPanel);
    layoutPanel.add(rowsPanel);
    return layoutPanel;
  }

  @Override
  public void setParam(String name, String value) {
    super.setParam(name, value);
    GridOp filter = (GridOp) getFilter();
    if (name.equals("Columns")) {
      filter.setColumns(Integer.parseInt(value));
    } else if (name.equals("Rows")) {
      filter.setRows(Integer.parseInt(value));
    }
  }  
}
