package com.quabelix.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Font helpers.
 */
public final class FontUtils {

    private FontUtils() {
    }

    /** The font as Font.decode reads it back: name-STYLE-size, STYLE being PLAIN, BOLD, ITALIC or BOLDITALIC. */
    public static String encodeFont(Font font) {
        // Bold and italic join into "BOLDITALIC"; Serif bold at 12 gives "Serif-BOLD-12". The font
        // name is written, not the family.
        String style = font.isPlain() ? "PLAIN" : (font.isBold() ? "BOLD" : "") + (font.isItalic() ? "ITALIC" : "");
        return font.getName() + "-" + style + "-" + font.getSize();
    }

    /** A combo box of the default font, then the installed font families, each shown in its own face. */
    public static JComboBox<Font> fontChooser() {
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        JComboBox<Font> box = new JComboBox<>();
        // Being first, this font wins in selectFont over an installed family with the same name.
        box.addItem(new JLabel().getFont()); // Position 0: no font chosen, the default font
        for (String family : families) {
            // The size 12 is unused in the list, because the renderer derives each face at the
            // list's font size.
            box.addItem(new Font(family, Font.PLAIN, 12));
        }
        box.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Font) {
                    label.setText(((Font) value).getFamily());
                    label.setFont(((Font) value).deriveFont(list.getFont().getSize2D()));
                }
                return label;
            }
        });
        return box;
    }

    /** Selects the family in the box; a blank or unknown family leaves the selection as it is. */
    public static void selectFont(JComboBox<Font> box, String family) {
        // A null family skips the loop. Matching ignores case and surrounding blanks, and the
        // first match wins.
        for (int i = 0; family != null && i < box.getItemCount(); i++) {
            if (box.getItemAt(i).getFamily().equalsIgnoreCase(family.trim())) {
                box.setSelectedIndex(i);
                return;
            }
        }
    }

    public static void makeBold(Component component) {
        // The OR keeps an existing italic style.
        component.setFont(component.getFont().deriveFont(component.getFont().getStyle() | Font.BOLD));
    }

    public static void makeItalic(Component component) {
        component.setFont(component.getFont().deriveFont(component.getFont().getStyle() | Font.ITALIC));
    }
}
