// Stand-in for the maker's jiconfont Font Awesome 5 icons (not served): the glyphs the code uses, drawn with the
// webjar org.webjars:font-awesome:5.15.4 (its fa-solid-900.ttf on the class path).
package jiconfont.icons.font_awesome;

import java.io.InputStream;

import jiconfont.IconCode;
import jiconfont.IconFont;

public enum FontAwesome5 implements IconCode {
    FOLDER_OPEN('\uf07c');

    static final String FAMILY = "FontAwesome5Solid";

    private final char unicode;

    FontAwesome5(char unicode) {
        this.unicode = unicode;
    }

    @Override
    public char getUnicode() {
        return unicode;
    }

    @Override
    public String getFontFamily() {
        return FAMILY;
    }

    public static IconFont getIconFont() {
        return new IconFont() {
            @Override
            public String getFontFamily() {
                return FAMILY;
            }

            @Override
            public InputStream getFontInputStream() {
                return FontAwesome5.class.getResourceAsStream("/META-INF/resources/webjars/font-awesome/5.15.4/webfonts/fa-solid-900.ttf");
            }
        };
    }
}
