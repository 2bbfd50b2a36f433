/*
 * Drives filter parameter panels through their Swing widgets, then checks the values in getParams
 * and, for the gradient, the rendered pixels. The plain border test uses the colour field,
 * thickness spinner and unit combo. The gradient border test uses two colour fields, the width and
 * the east direction button. A window-tagged test opens the real colour chooser dialog, changes
 * the colour and cancels. Widgets are found by type in depth-first tree order, so index 0 means
 * the first such widget in the panel.
 */
package com.quabelix.decoration.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.quabelix.decoration.FilterListPanelTest;
import com.quabelix.decoration.PreviewProcessTest;
import com.quabelix.decoration.component.DirectionRadioButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The parameter widgets write the values the filters read back and render with. */
class ParameterPanelFactoryTest {

    @Test
    void colourAndSizeWidgetsSetTheBorder() {
        PlainBorderFilter filter = new PlainBorderFilter();
        JPanel ui = filter.getUserInterface();
        find(ui, JTextField.class).get(0).setText("#ff0000");
        find(ui, JSpinner.class).get(0).setValue(10);
        JComboBox<?> unit = find(ui, JComboBox.class).get(0);
        String[] written = new String[3];
        // The unit index is walked from 2 down to 0 while the value stays 10. Index 0 writes
        // pixels, 1 writes percent and 2 writes per mille, which gives "10 10% 10‰".
        for (int i = 2; i >= 0; i--) {
            unit.setSelectedIndex(i);
            written[i] = filter.getParams().get("Thickness");
        }
        assertEquals("#ff0000", filter.getParams().get("Color"));
        assertEquals("10 10% 10‰", String.join(" ", written));
    }

    @Test
    void directionWidgetTurnsTheGradient() {
        GradientBorderFilter filter = new GradientBorderFilter();
        JPanel ui = filter.getUserInterface();
        find(ui, JTextField.class).get(0).setText("#000000");
        find(ui, JTextField.class).get(1).setText("#ffffff");
        find(ui, JSpinner.class).get(0).setValue(20);
        // Clicks the direction button whose action command is E.
        find(ui, DirectionRadioButton.class).stream().filter(b -> b.getActionCommand().equals("E")).findFirst().get().doClick();
        assertEquals("E", filter.getParams().get("Direction"));
        // A 20-pixel border around 100x100 makes 140x140. (5,70) and (134,70) lie on the left and
        // right borders and must differ, while (5,5) and (5,134) share a column and must match.
        BufferedImage out = filter.getFilter().filter(image(100, 100, Color.RED), null);
        assertNotEquals(out.getRGB(5, 70), out.getRGB(134, 70));
        assertEquals(out.getRGB(5, 5), out.getRGB(5, 134));
    }

    @Test
    @Tag("window")
    void cancelledColourChooserKeepsTheColour() throws Exception {
        PlainBorderFilter filter = new PlainBorderFilter();
        filter.setParam("Color", "#ff0000");
        JPanel panel = ParameterPanelFactory.createColorPanel("Color", filter);
        // invokeLater keeps the modal chooser from blocking the test thread.
        SwingUtilities.invokeLater(find(panel, JButton.class).get(0)::doClick);
        String title = ParameterPanelFactory.translate("Choose color");
        // Waits until a dialog with the translated title exists.
        PreviewProcessTest.waitFor(() -> FilterListPanelTest.dialog(title) != null);
        // The chooser colour is changed on the event thread before cancelling.
        PreviewProcessTest.onEdt(() -> {
            FilterListPanelTest.find(FilterListPanelTest.dialog(title), JColorChooser.class).setColor(Color.BLUE);
            return null;
        });
        FilterListPanelTest.press(title, UIManager.getString("ColorChooser.cancelText"));
        // Flushes the events queued by cancelling before the field and parameter are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("#ff0000", find(panel, JTextField.class).get(0).getText());
        assertEquals("#ff0000", filter.getParams().get("Color"));
    }

    static BufferedImage image(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    /**
     * Checks each component first and then its children, so matches come in depth-first tree
     * order.
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
