package com.quabelix.ui;

import javax.swing.UIManager;

/**
 * Look-and-feel questions.
 */
public final class LookAndFeelManager {

    private LookAndFeelManager() {
    }

    /** True when the Radiance (formerly Substance) look-and-feel is in use. */
    public static boolean isRadianceLnF() {
        String name = UIManager.getLookAndFeel().getClass().getName().toLowerCase();
        // Compared on the lower-cased class name, so any class whose name contains either word
        // counts.
        return name.contains("radiance") || name.contains("substance");
    }
}
