package com.quabelix.decoration.filter;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter to zoom an image.
 */
public class ZoomFilter extends AbstractImageFilter {

    public ZoomFilter() {
        super(new DelegateOp());
        DelegateOp op = (DelegateOp) getFilter();
        op.setOperationName("Zoom");
    }

    @Override
    public JPanel getUserInterface() {
        JPanel sP = ParameterPanelFactory.createSliderPanel("Factor", this, 300);

        JPanel all = new JPanel();
        all.setLayout(new VerticalLayout(5));
        all.add(sP);
        return all;
    }

    @Override
    public void setParam(String key, String param) {
        super.setParam(key, param);
        DelegateOp op = (DelegateOp) getFilter();
        if (key.equals("Factor") && !"".equals(param)) {
            op.setParameter("FactorX", Double.parseDouble(param) / 100);
            op.setParameter("FactorY", Double.parseDouble(param) / 100);
        }
    }
}
