/*
 * Lists every installed font family in a thumbnail list and renders each cell as a preview. For a
 * cell, the current filters run on the original image with that font set as TextOp's overwrite
 * font, and the scaled result is cached by family name. A double-click accepts the enclosing
 * window, and getSelectedFont returns the chosen family name.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.filter.TextOp;
import com.quabelix.decoration.tasks.FontPreviewTask;
import com.quabelix.io.LogManager;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.GraphicsUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.ThumbnailList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * To choose a font from available fonts
 */
public final class FontChooserPanel extends JPanel {

    private DecorationModel context;
    private JList fontList;
    /**
     * Preview icons by family name, filled by renderFont; entries are never removed.
     */
    private Map<String, ImageIcon> iconCache = new HashMap<>();
    
    public FontChooserPanel(DecorationModel context) {
        this.context = context;        
        initComponents();
    }

    private void initComponents() {
        setName("FontChooserPanel");
        JScrollPane scrollPane = new JScrollPane();
        fontList = new ThumbnailList(context.getThumbnailLength(), (label, font) -> renderFont((JLabel) label, (String) font));
        // The preferred view is five cells wide and four cells high.
        scrollPane.setPreferredSize(
                new Dimension(fontList.getFixedCellWidth() * 5, fontList.getFixedCellHeight() * 4));
        scrollPane.setViewportView(fontList);
        setLayout(new MigLayout("fill"));
        add(scrollPane, "grow");
        // Load all fonts available
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontNames = graphicsEnvironment.getAvailableFontFamilyNames();
        fontList.setListData(fontNames);

        EventUtils.onDoubleClick(fontList, event -> WindowUtils.acceptWindow(this));
    }

    private JLabel renderFont(JLabel label, String font) {
        // A cached icon avoids running the preview again.
        ImageIcon icon = iconCache.get(font);
        if (icon != null) {
            label.setIcon(icon);
            return label;
        }
        RefreshableListModel filters = context.getImageFilters();
        // For an original whose URL protocol starts with "text", a name filter is put at index 0
        // of the shared filter model when PosterFont.countFilters finds none; this changes the
        // decoration's own filters, not a copy.
        if (context.getOriginalUrl().getProtocol().startsWith("text")
                && PosterFont.countFilters(filters) == 0) {
            // Set a filter that we need to create the font from a file name
            filters.add(0, PosterFont.findNameFilter(context));
        }
        // Overwrite the font
        Font f = new Font(font, Font.PLAIN, context.getIntParam("OverwriteFontSize", 12));
        if (context.getBoolParam("OverwriteFontBold") 
                && context.getBoolParam("OverwriteFontItalic")) {
                f = f.deriveFont(Font.BOLD + Font.ITALIC);
        } else if (context.getBoolParam("OverwriteFontBold")) {
                f = f.deriveFont(Font.BOLD);
        } else if (context.getBoolParam("OverwriteFontItalic")) {
            f = f.deriveFont(Font.ITALIC);
        }
        // The overwrite font is set through a static setter, so it stays in effect after this cell
        // has been rendered.
        TextOp.setOverwriteFont(f);

        FontPreviewTask previewTask = new FontPreviewTask(context, filters, 
                context.getOriginalImage().getImage(), context.getOriginalUrl(), false);
        label.setText(font);
        label.setToolTipText(font);
        previewTask.execute();
        try {
            // Scale the preview to the thumbnail size
            BufferedImage bi = previewTask.get();
            bi = GraphicsUtils.getSmartScaledInstance(bi, context.getThumbnailLength());
            icon = new ImageIcon(bi);

            // Only a successful preview is cached; on an exception the error is logged, no icon is
            // set here, and the next render of this font tries again.
            iconCache.put(font, icon);

            label.setIcon(icon);
        } catch (Exception ex) {
            LogManager.logError(ex);
        }
        
        return label;
    }

    public final String getSelectedFont() {
        return (String) fontList.getSelectedValue();
    }

}
