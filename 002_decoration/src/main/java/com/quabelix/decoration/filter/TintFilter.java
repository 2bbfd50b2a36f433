package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageUtils;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Filter that tints the image with the specified color and opacity (0-100%).
 */
public class TintFilter extends AbstractImageFilter {

    public TintFilter() {
        super(new DelegateOp());
        DelegateOp op = (DelegateOp) getFilter();
        op.setOperationName("Tint");
    }

    @Override
    public JPanel getUserInterface() {
        JPanel cP = ParameterPanelFactory.createColorPanel("Color", this);
        JPanel sP = ParameterPanelFactory.createPercentPanel("Opacity", this);

        JPanel all = new JPanel();
        all.setLayout(new VerticalLayout(5));
        all.add(cP);
        all.add(sP);
        return all;
    }

    @Override
    public void setParam(String key, String param) {
        super.setParam(key, param);
        DelegateOp op = (DelegateOp) getFilter();
        if (key.equals("Opacity")) {
            float opacity = Integer.parseInt(param) / 100.0f;
            op.setParameter(key, opacity);
        } else if (key.equals("Color")) {
            String c = param;
            op.setParameter(key, ImageUtils.parseColor(c, true));
        }
    }
}
