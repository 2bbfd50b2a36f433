package com.quabelix.decoration.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two component programs: the file chooser's image preview and the font chooser. */
class ComponentProgramsTest {

    @Test
    void previewScalesTheImageTo200PixelsAndShowsItsSize(@TempDir File dir) throws Exception {
        BufferedImage wide = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        wide.getGraphics().fillRect(0, 0, 400, 100); // white
        File file = new File(dir, "wide.png");
        ImageIO.write(wide, "png", file);
        ImagePreview preview = new ImagePreview();
        preview.setSize(200, 200);
        preview.updateImage(file);
        Field sizeText = ImagePreview.class.getDeclaredField("sizeText");
        sizeText.setAccessible(true);
        assertEquals("400 x 100", sizeText.get(preview));
        BufferedImage painted = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        preview.paint(painted.createGraphics());
        assertEquals(Color.WHITE.getRGB(), painted.getRGB(199, 49)); // image scaled to 200 x 50
        assertEquals(Color.BLACK.getRGB(), painted.getRGB(199, 50));
    }

    @Test
    void fontChooserStringsAndFontString() {
        ResourceBundle bundle = MessageBundle.getBundle(JFontChooser.class.getName(), Locale.ENGLISH,
                JFontChooser.class.getClassLoader());
        for (String key : new String[] { "ChooseFont", "Size", "Bold", "Italic", "OK", "Cancel" }) {
            assertTrue(!bundle.getString(key).isEmpty(), key);
        }
        Font font = new Font("Serif", Font.BOLD | Font.ITALIC, 14);
        String text = JFontChooser.fontToString(font);
        assertEquals(font.getFontName() + "-BOLDITALIC-14", text);
        Font decoded = Font.decode(text);
        assertEquals(14, decoded.getSize());
        assertEquals(Font.BOLD | Font.ITALIC, decoded.getStyle());
    }
}
