/*
 * Swing settings panel and parameter bridge for RecenterDecoOp. getUserInterface builds one deco
 * chooser and two offset fields, each bound to this filter by key, and setParam forwards each
 * changed value by key to the op after the base class has recorded it. setFileLocation passes the
 * current image's URL to the op, which uses it when it builds its DecoFileOp.
 */
package com.quabelix.decoration.filter;

import java.net.URL;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class RecenterDecoFilter extends AbstractImageFilter implements FileLocationAware {

    public RecenterDecoFilter() {
        super(new RecenterDecoOp());
    }

    @Override
    public JPanel getUserInterface() {
        // The X and Y fields accept values from -8000 to 8000, so the effect can be moved in
        // either direction.
        JPanel effectPanel = ParameterPanelFactory.createDecoPanel("Effect", this);
        JPanel xPanel = ParameterPanelFactory.createNumberPanel("X", this, -8000, 8000, true);
        JPanel yPanel = ParameterPanelFactory.createNumberPanel("Y", this, -8000, 8000, true);

        JPanel panel = new JPanel();
        panel.setLayout(new VerticalLayout(2));
        panel.add(effectPanel);
        panel.add(xPanel);
        panel.add(yPanel);
        return panel;
    }

    @Override
    public void setParam(String key, String value) {
        // The base call runs first; keys other than Effect, X and Y reach it but are ignored by
        // the op.
        super.setParam(key, value);
        RecenterDecoOp filter = (RecenterDecoOp) getFilter();
        if (key.equals("Effect")) {
            filter.setEffect(value);
        } else if (key.equals("X")) {
            filter.setX(value);
        } else if (key.equals("Y")) {
            filter.setY(value);
        }
    }

    // implements FileLocationAware
    @Override
    public void setFileLocation(URL imageURL) {
        RecenterDecoOp filter = (RecenterDecoOp) getFilter();
        // A null location clears the op's image URL instead of failing on toString.
        filter.setImageUrl(imageURL == null ? null : imageURL.toString());
    }
}
