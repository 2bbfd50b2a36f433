// Stand-in for the maker's jiconfont Font Awesome 5 solid icons (not served): the glyphs the code uses, on the
// same webjar font as FontAwesome5 (fa-solid-900.ttf of org.webjars:font-awesome:5.15.4).
package jiconfont.icons.font_awesome;

import jiconfont.IconCode;

public enum FontAwesomeSolid5 implements IconCode {
    RULER_COMBINED('\uf546');

    private final char unicode;

    FontAwesomeSolid5(char unicode) {
        this.unicode = unicode;
    }

    @Override
    public char getUnicode() {
        return unicode;
    }

    @Override
    public String getFontFamily() {
        return FontAwesome5.FAMILY;
    }
}
