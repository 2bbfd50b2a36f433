// Stand-in for the maker's jiconfont-swing build (not served): the one-argument buildIcon(IconCode) and
// buildButton(IconCode) that the served jiconfont-swing 1.0.1 lacks. Its jiconfont.swing.IconFontSwing is final,
// so this helper of the same simple name delegates to it and registers the icon fonts the code uses.
package jiconfont.swing.ext;

import javax.swing.Icon;
import javax.swing.JButton;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;

public final class IconFontSwing {

    public static final float SIZE = 16f;

    static {
        jiconfont.swing.IconFontSwing.register(FontAwesome5.getIconFont());
        jiconfont.swing.IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
    }

    private IconFontSwing() {
    }

    public static Icon buildIcon(IconCode iconCode) {
        return jiconfont.swing.IconFontSwing.buildIcon(iconCode, SIZE);
    }

    public static JButton buildButton(IconCode iconCode) {
        return new JButton(buildIcon(iconCode));
    }
}
