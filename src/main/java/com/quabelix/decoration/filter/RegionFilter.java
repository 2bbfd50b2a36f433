/*
 * Swing settings panel and parameter bridge for RegionOp. getUserInterface builds controls for
 * shape, region position and size, the two mode flags and the deco, and setParam turns each value
 * into the form RegionOp expects: a shape name, a boolean or a deco URL string. setFileLocation
 * and setFileUrl give the op the current image's URL.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.URLUtils;

import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * User interface for the region operator filter.
 */
public class RegionFilter extends AbstractImageFilter implements FileLocationAware {

    /**
     * The Shape choice sends its index, which picks a name from this array; RegionOp treats any
     * name other than "Rectangle" as an ellipse.
     */
    private static final String[] SHAPES = {"Rectangle", "Ellipse"};

    public RegionFilter() {
        super(new RegionOp());
    }

    @Override
    public JPanel getUserInterface() {
        JPanel shapePanel = ParameterPanelFactory.createChoicePanel("Shape", this, SHAPES);
        // Only the position fields allow values from -8000 to 8000; width and height use the panel
        // factory's default bounds.
        JPanel regionXPanel = ParameterPanelFactory.createNumberPanel("RegionX", this, -8000, 8000, true);
        JPanel regionYPanel = ParameterPanelFactory.createNumberPanel("RegionY", this, -8000, 8000, true);
        JPanel regionWidthPanel = ParameterPanelFactory.createNumberPanel("RegionWidth", this);
        JPanel regionHeightPanel = ParameterPanelFactory.createNumberPanel("RegionHeight", this);
        JComponent onRegion = ParameterPanelFactory.createCheckPanel("OnRegion", this);
        JComponent outside = ParameterPanelFactory.createCheckPanel("OutsideRegion", this);
        JPanel decoUrlPanel = ParameterPanelFactory.createDecoPanel("DecoURL", this);

        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(5));
        panel.add(shapePanel);
        panel.add(regionXPanel);
        panel.add(regionYPanel);
        panel.add(regionWidthPanel);
        panel.add(regionHeightPanel);
        panel.add(onRegion);
        panel.add(outside);
        panel.add(decoUrlPanel);
        return panel;
    }

    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        RegionOp regionOp = (RegionOp) getFilter();
        if (key.equals("DecoURL")) {
            // Set the file location
            if (URLUtils.isFullUrl(value) || value.startsWith("effects://") || !new File(value).exists()) {
                regionOp.setDecoUrl(value);
            } else {
                // An existing file path becomes a file: URI string, e.g. "/decos/frame.deco"
                // becomes "file:/decos/frame.deco".
                regionOp.setDecoUrl(new File(value).toURI().toString());
            }
        } else if (key.equals("RegionX")) {
            regionOp.setRegionX(value);
        } else if (key.equals("RegionY")) {
            regionOp.setRegionY(value);
        } else if (key.equals("RegionWidth")) {
            regionOp.setRegionWidth(value);
        } else if (key.equals("RegionHeight")) {
            regionOp.setRegionHeight(value);
        } else if (key.equals("Shape")) {
            // The value must be an index within SHAPES; Integer.parseInt rejects anything that is
            // not a number.
            regionOp.setShape(SHAPES[Integer.parseInt(value)]);
        } else if (key.equals("OnRegion")) {
            // Only the exact string "true" turns the mode on; any other value, null included,
            // turns it off.
            regionOp.setOnRegion("true".equals(value));
        } else if (key.equals("OutsideRegion")) {
            regionOp.setOutside("true".equals(value));
        }
    }

    // implements FileLocationAware
    @Override
    public void setFileLocation(URL imageURL) {
        RegionOp filter = (RegionOp) getFilter();
        // A null location clears the op's image URL.
        filter.setImageUrl(imageURL == null ? null : imageURL.toString());
    }

    public final void setFileUrl(URL fileUrl) {
        RegionOp op = (RegionOp) getFilter();
        op.setImageUrl(fileUrl.toString());
    }
}
