/*
 * Assembles the main decoration view: a preview on top and, below a split pane divider, toggle
 * buttons for each decoration category above a list of thumbnails. Selecting a category button, or
 * any change of the model's OriginalURL, calls refreshThumbnails, which records the selected
 * category in the model and refills the model's image list with that category's decoration URLs.
 * The constructor lays out the components first, so the listener and the optional File argument
 * act on a fully built panel.
 */
package com.quabelix.decoration;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Panel with the preview, the category buttons and the deco thumbnails
 */
public final class PastelPanel extends JPanel {

    private DecorationModel application;

    /**
     * Supplies the category names, selected index, icons and deco URLs; refreshThumbnails writes
     * the selected index back.
     */
    private DecoCategories categories;
    private JPanel categoryButtonsPanel;
    private ButtonGroup categoryGroup;
    private JSplitPane splitPane;
    private PreviewPanel previewPanel;
    private ThumbnailsListPanel thumbnailsPanel;

    /**
     * Create new panel
     *
     * @param application the application model
     */
    public PastelPanel(DecorationModel application) {
        this.application = application;
        categories = application.getCategories();
        layoutComponents();
        // Registered after layout, so the initial fill done by doClick inside layoutComponents
        // runs through the button listener, not this one.
        application.getChangeListener().addPropertyChangeListener("OriginalURL", evt -> {
            refreshThumbnails();
        });

        // Open parameter file if any
        String file = application.getArguments().getParam("File");
        // An empty File argument opens nothing, and a path that cannot be turned into a URL is
        // ignored, leaving the original URL unchanged.
        if (!file.isEmpty()) {
            try {
                application.setOriginalUrl(new File(file).toURI().toURL());
            } catch (MalformedURLException ex) {
            }
        }
    }

    private void layoutComponents() {
        setName("PastelPanel"); //$NON-NLS-1$

        // Thumbnails
        thumbnailsPanel = new ThumbnailsListPanel(application);
        // The gradient uses the list's own background colour.
        thumbnailsPanel.setBackgroundGradient(thumbnailsPanel.getImagesList().getBackground());
        thumbnailsPanel.setBackgroundText(application.getRscString(this, "Thumbnails.viewport.save")); //$NON-NLS-1$
        application.setListModel(thumbnailsPanel.getImagesList());

        // Preview
        previewPanel = new PreviewPanel(application, application.getImageFilters());

        // Create buttons for categories
        categoryButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        List<String> categoriesList = categories.getCategories();
        // getSelectedCategory gives an index into the same list; it is turned into a name so each
        // button can be matched as it is created.
        String selectedCategory = categoriesList.get(categories.getSelectedCategory());
        categoryGroup = new ButtonGroup();
        for (String category : categoriesList) {
            JToggleButton button = new JToggleButton();
            ImageIcon icon = categories.getCategoryIcon(category);
            String tooltip = categories.getCategoryDisplayName(category);
            if (icon == null) {
                button.setText(tooltip);
            } else {
                button.setIcon(icon);
                button.setToolTipText(tooltip);
            }
            // Buttons join the group in list order, which lets refreshThumbnails map a button's
            // position back to a category index.
            categoryGroup.add(button);
            categoryButtonsPanel.add(button);
            button.addActionListener(l -> {
                // Refresh the thumbnails and the background text for the selected category
                refreshThumbnails();
            });
            // doClick selects the button and runs its listener, so the thumbnails are filled
            // during construction; this is why thumbnailsPanel and the group are created before
            // the buttons.
            if (category.equals(selectedCategory)) {
                button.doClick();
            }
        }

        // Split pane with preview on top, categories and thumbnails below
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        // When the pane is resized, 66% of the extra height goes to the preview and 34% to the
        // decorations.
        splitPane.setResizeWeight(0.66);
        boolean hideDecos = application.getBoolParam("HideDecos");
        // A proportional divider location only takes effect once the split pane has a size, so it
        // is deferred until the pending events have run; with HideDecos, 1.0 pushes the divider to
        // the bottom and hides the category and thumbnail area.
        SwingUtilities.invokeLater(() -> {
            splitPane.setDividerLocation(hideDecos ? 1.0 : 0.66);
        });
        splitPane.setTopComponent(previewPanel);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(categoryButtonsPanel, BorderLayout.NORTH);
        bottom.add(thumbnailsPanel, BorderLayout.CENTER);
        splitPane.setBottomComponent(bottom);

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    private void refreshThumbnails() {
        Enumeration<AbstractButton> buttons = categoryGroup.getElements();
        // counter ends at the selected button's position because it counts only unselected
        // buttons; with the third button selected it is 2 when that button is reached.
        int counter = 0;
        while (buttons.hasMoreElements()) {
            AbstractButton button = buttons.nextElement();
            if (button.isSelected()) {
                int selectedCategory = counter;
                application.getCategories().setSelectedCategory(selectedCategory);
                // The list is cleared before refilling, so switching categories replaces the
                // entries instead of appending; when no button is selected the list is left
                // unchanged.
                application.getImages().clear();
                List<URL> decos = application.getCategories().getDecos();
                for (URL deco : decos) {
                    application.getImages().addElement(deco);
                }
            } else {
                counter++;
            }
        }
        // For the personal category the $ in the text is replaced by the absolute path of the
        // personal directory.
        if (application.getCategories().isPersonalSelected()) {
            String text = application.getRscString(this, "Thumbnails.viewport.personal").replace("$", //$NON-NLS-1$
                    application.getCategories().getPersonalDirectory().getAbsolutePath());
            thumbnailsPanel.setBackgroundText(text);
        } else {
            thumbnailsPanel.setBackgroundText(application.getRscString(this, "Thumbnails.viewport.save")); //$NON-NLS-1$
        }
    }
}
