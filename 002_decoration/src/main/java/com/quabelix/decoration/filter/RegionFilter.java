package com.quabelix.decoration.filter;

import com.quabelix.decoration.component.ImageFileFilter;

import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the region operator filter.
 */
public class RegionFilter extends AbstractImageFilter implements FileUrlListener {

    private final static String[] shapeNames = {"Rectangle", "Ellipse"};

    public RegionFilter() {
        super(new RegionOp());
    }

    @Override
    public JPanel getUserInterface() {

        JPanel shape = ParameterPanelFactory.createComboPanel("Shape", this, shapeNames);
        JPanel regionX = ParameterPanelFactory.createIntegerPanel("RegionX", this);
        JPanel regionY = ParameterPanelFactory.createIntegerPanel("RegionY", this);
        JPanel regionWidth = ParameterPanelFactory.createIntegerPanel("RegionWidth", this);
        JPanel regionHeight = ParameterPanelFactory.createIntegerPanel("RegionHeight", this);
        JComponent outside = ParameterPanelFactory.createCheckBox("OutsideRegion", this);
        JPanel decoUrl = ParameterPanelFactory.createFileChooserPanel("DecoURL", this, ImageFileFilter.DECO_EXTENSIONS, "Decoration (*.deco)");

        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));
        panel.add(shape);
        panel.add(regionX);
        panel.add(regionY);
        panel.add(regionWidth);
        panel.add(regionHeight);
        panel.add(outside);
        panel.add(decoUrl);
        return panel;
    }

    @Override
    public void setParam(String name, String value) {

        super.setParam(name, value);

        RegionOp op = (RegionOp) getFilter();
        if (name.equals("DecoURL")) {
            if (value.startsWith("http://") ||
                    value.startsWith("https://") ||
                    value.startsWith("effects://") ||
                    !(new File(value)).exists()) {
                op.setDecoUrl(value);
            } else {
                File selectedFile = new File(value);
                op.setDecoUrl(selectedFile.toURI().toString());
            }
        } else if (name.equals("RegionX")) {
            op.setRegionX(value);
        } else if (name.equals("RegionY")) {
            op.setRegionY(value);
        } else if (name.equals("RegionWidth")) {
            op.setRegionWidth(value);
        } else if (name.equals("RegionHeight")) {
            op.setRegionHeight(value);
        } else if (name.equals("Shape")) {
            op.setShape(shapeNames[Integer.parseInt(value)]);
        } else if (name.equals("OutsideRegion")) {
            op.setOutside("true".equals(value));
        }
    }

    @Override
    public final void setFileUrl(URL fileUrl) {
        RegionOp op = (RegionOp) getFilter();
        op.setImageUrl(fileUrl.toString());
    }

}
