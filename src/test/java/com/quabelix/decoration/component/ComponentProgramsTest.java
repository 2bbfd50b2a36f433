/*
 * Tests the two small component programs: the image preview used by the file chooser, and the demo
 * of JFontChooser. The preview test paints a wide image through ImagePreview and reads its private
 * size text by reflection. The font test drives the demo's frame and its modal dialog through the
 * chooser's static fields. It uses shown to poll for each window and result.
 */
package com.quabelix.decoration.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two component programs: the file chooser's image preview and the font chooser's demo. */
class ComponentProgramsTest {

    @Test
    void previewScalesTheImageTo200PixelsAndShowsItsSize(@TempDir File dir) throws Exception {
        // At 400x100, fitting into 200 pixels gives a scale of 0.5, so the image is drawn 200x50.
        BufferedImage wide = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        wide.getGraphics().fillRect(0, 0, 400, 100); // white
        File file = new File(dir, "wide.png");
        ImageIO.write(wide, "png", file);
        ImagePreview preview = new ImagePreview();
        preview.setSize(200, 200);
        preview.updateImage(file);
        // The size text is private, so it is read by reflection.
        Field sizeText = ImagePreview.class.getDeclaredField("sizeText");
        sizeText.setAccessible(true);
        assertEquals("400 x 100", sizeText.get(preview));
        BufferedImage painted = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        preview.paint(painted.createGraphics());
        // Row 49 is the last row of the 50 scaled rows and is white; row 50, just below the image,
        // is still the black of the fresh buffer.
        assertEquals(Color.WHITE.getRGB(), painted.getRGB(199, 49)); // image scaled to 200 x 50
        assertEquals(Color.BLACK.getRGB(), painted.getRGB(199, 50));
    }

    @Test
    @Tag("window")
    void fontChooserDemoTakesTheFontChosenInTheDialog() throws Exception {
        JFontChooser.main(new String[0]);
        // The demo's frame is found as the shown JFrame whose first content component is a button.
        JButton open = shown(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && frame instanceof JFrame
                        && ((JFrame) frame).getContentPane().getComponent(0) instanceof JButton) {
                    return (JButton) ((JFrame) frame).getContentPane().getComponent(0);
                }
            }
            return null;
        });
        // The click is queued, because it opens a modal dialog that would block a direct call.
        SwingUtilities.invokeLater(open::doClick);
        shown(() -> JFontChooser.dialog != null && JFontChooser.dialog.isShowing() ? JFontChooser.dialog : null);
        SwingUtilities.invokeAndWait(() -> {
            JFontChooser.familyCombo.setSelectedItem(Font.SERIF);
            JFontChooser.sizeModel.setValue(20);
            JFontChooser.boldBox.setSelected(true);
            // doClick is used for italic, so the box's listeners run as for a user click; bold
            // uses setSelected.
            JFontChooser.italicBox.doClick();
            JFontChooser.dialog.getRootPane().getDefaultButton().doClick(); // OK
        });
        // The button takes the chosen font after OK; size 20 is the sign that the change has
        // arrived.
        Font chosen = shown(() -> open.getFont().getSize() == 20 ? open.getFont() : null);
        assertEquals(Font.SERIF, chosen.getFamily());
        // fontToString writes the font name, the style as BOLDITALIC, and the size, joined by
        // dashes.
        assertEquals(chosen.getFontName() + "-BOLDITALIC-20", JFontChooser.fontToString(chosen));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(open).dispose());
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, and returns the last lookup, which is
     * null if it never appeared.
     */
    private static <T> T shown(Supplier<T> lookup) throws Exception {
        for (int i = 0; i < 100 && lookup.get() == null; i++) {
            Thread.sleep(100);
        }
        return lookup.get();
    }
}
