package com.quabelix.ui.components;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXHeader;

/**
 * Ready-made components.
 */
public final class ComponentFactory {

    private ComponentFactory() {
    }

    /** A dialog header: the title in bold over its description. */
    public static JPanel createHeader(String title, String description) {
        // A JXHeader is a JPanel, so callers only see a panel.
        return new JXHeader(title, description);
    }
}
