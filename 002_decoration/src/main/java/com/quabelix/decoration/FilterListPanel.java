package com.quabelix.decoration;

import com.quabelix.decoration.component.MessageViewport;
import com.quabelix.decoration.component.RefreshableListModel;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.JHLabsFilter;
import com.quabelix.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationActionMap;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.VerticalLayout;

/**
 * The panel with the list of filter and the buttons to modify filters
 */
public final class FilterListPanel extends JPanel
{
    private DecorationSettings app;

    JList filterList;
    private JButton addButton;
    private JButton removeButton;
    private JButton editButton;
    private JButton moveUpButton;
    private JButton moveDownButton;

    private JPopupMenu filtersMenu;

    // Index of the submenu selected
    private int selectedMenu = 0;

    /**
     * Constructor for the panel
     *
     * @param app DecorationSettings the application
     */
    FilterListPanel(DecorationSettings app)
    {
        this.app = app;
        initUI();
        ActionMap actionMap = app.getAppContext().getActionMap(this);
        addButton.setAction(actionMap.get("add"));
        removeButton.setAction(actionMap.get("remove"));
        editButton.setAction(actionMap.get("edit"));
        moveUpButton.setAction(actionMap.get("moveUp"));
        moveDownButton.setAction(actionMap.get("moveDown"));
        filterList.addListSelectionListener(new ListSelectionWatcher(this));
        filterList.getModel().addListDataListener(new ListSizeListener(this));
        filterList.addMouseListener(new ListClickListener(this));
        setFilterAdded(false);
        setFilterSelected(false);
        filterList.registerKeyboardAction(actionMap.get("remove"), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
        filterList.registerKeyboardAction(actionMap.get("moveUp"), KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        filterList.registerKeyboardAction(actionMap.get("moveDown"), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        filterList.registerKeyboardAction(actionMap.get("edit"), KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        FilterTransferHandler transferHandler = new FilterTransferHandler(this);
        filterList.setTransferHandler(transferHandler);
    }

    /**
     * Initialize the UI
     */
    public final void initUI()
    {
        setLayout(new BorderLayout(10, 10));
        setBorder(new EmptyBorder(10, 10, 10, 10));

        filterList = new JList(app.getFilterList());
        filterList.setName("filterList");
        JScrollPane scroll = new JScrollPane();
        ResourceMap resourceMap = app.getAppContext().getResourceMap(FilterListPanel.class);
        MessageViewport viewport;
        viewport = new MessageViewport(new String[] {resourceMap.getString("jlFilters.viewport.text"), "",
            resourceMap.getString("jlFilters.viewport.text2")});
        viewport.setView(filterList);
        scroll.setViewport(viewport);
        add(scroll, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new VerticalLayout(5));
        addButton = new JButton();
        addButton.setHorizontalAlignment(SwingConstants.LEADING);
        buttonPanel.add(addButton);
        JPanel subPanel = new JPanel(new GridLayout(2, 2));
        removeButton = new JButton();
        removeButton.setHorizontalAlignment(SwingConstants.LEADING);
        subPanel.add(removeButton);
        editButton = new JButton();
        editButton.setHorizontalAlignment(SwingConstants.LEADING);
        subPanel.add(editButton);
        moveUpButton = new JButton();
        moveUpButton.setHorizontalAlignment(SwingConstants.LEADING);
        subPanel.add(moveUpButton);
        moveDownButton = new JButton();
        moveDownButton.setHorizontalAlignment(SwingConstants.LEADING);
        subPanel.add(moveDownButton);
        buttonPanel.add(subPanel);
        add(buttonPanel, BorderLayout.EAST);
    }

    private RefreshableListModel getFilterModel()
    {
        return (RefreshableListModel) filterList.getModel();
    }

    /**
     * Is a filter added?
     *
     * @return boolean
     */
    public final boolean isFilterAdded()
    {
        return filterAdded;
    }

    /**
     * Set if some filters have been added (enable/disable saving)
     *
     * @param filterAdded boolean is a filter added?
     */
    public final void setFilterAdded(boolean filterAdded)
    {
        this.filterAdded = filterAdded;

        ApplicationActionMap actions = app.getAppContext().getActionMap();
        actions.get("saveFilters").setEnabled(filterAdded);
    }

    /**
     * Is a filter selected?
     * @return boolean
     */
    public final boolean isFilterSelected()
    {
        return filterSelected;
    }

    private boolean filterSelected;
    private boolean filterAdded;

    /**
     * Set if a filter is selected (enable/disable the list actions)
     *
     * @param filterSelected boolean is a filter selected?
     */
    public final void setFilterSelected(boolean filterSelected)
    {
        this.filterSelected = filterSelected;

        ActionMap actions = app.getAppContext().getActionMap(FilterListPanel.class, this);
        actions.get("remove").setEnabled(filterSelected);
        actions.get("edit").setEnabled(filterSelected);

        if (filterSelected && filterList.getSelectedIndex() > 0)
            actions.get("moveUp").setEnabled(true);
        else
            actions.get("moveUp").setEnabled(false);

        if (filterSelected && filterList.getSelectedIndex() < (filterList.getModel().getSize() - 1))
            actions.get("moveDown").setEnabled(true);
        else
            actions.get("moveDown").setEnabled(false);
    }

    /**
     * Move down the selected item
     */
    @Action
    public final void moveDown()
    {
        int index = filterList.getSelectedIndex();
        if (index == -1 || index == getFilterModel().getSize() - 1)
            return;

        app.getFilterList().add(index + 1, getFilterModel().remove(index));
        filterList.setSelectedIndex(index + 1);
    }

    /**
     * Move the selected item up
     */
    @Action
    public final void moveUp()
    {
        int index = filterList.getSelectedIndex();
        if (index == -1 || index == 0)
            return;

        app.getFilterList().add(index - 1, getFilterModel().remove(index));
        filterList.setSelectedIndex(index - 1);
    }

    /**
     * Show a popup menu with filters in categories
     */
    @Action
    public final void add()
    {
        getFiltersMenu().show(addButton, addButton.getLocation().x,
            addButton.getLocation().y + addButton.getHeight());
    }

    public final JPopupMenu getFiltersMenu()
    {
        if (filtersMenu == null)
        {
            filtersMenu = new JPopupMenu("Filters");

            // Add a menu item to show the filter chooser
            ActionMap actionMap = app.getAppContext().getActionMap(
                FilterListPanel.class, this);
            filtersMenu.add(actionMap.get("addFromList"));
            filtersMenu.addSeparator();

            String[] categoryList = getCategories();

            for (String category : categoryList)
            {
                // Add all filters
                String[] filters = getFilters(category);

                // Create the categoy submenu
                JMenu categoryMenu = createCategoryMenu(category, filters);

                filtersMenu.add(categoryMenu);
            }
        }
        return filtersMenu;
    }

    /**
     * Create a submenu for each category
     *
     * @param category name of the category
     * @param filters array of filter's name
     */
    private JMenu createCategoryMenu(String category, String[] filters)
    {
        JMenu categoryMenu = new JMenu();
        ResourceMap resourceMap = app.getAppContext().getResourceMap(FilterListPanel.class);
        categoryMenu.setText(resourceMap.getString(category));
        categoryMenu.setIcon(resourceMap.getImageIcon("subMenu.icon"));

        for (String filterClass : filters)
        {
            // Create the new JMenuItem
            ImageFilter filter = XmlSettings.parseFilter(filterClass);
            FilterMenuItem fit = new FilterMenuItem(this, filter);
            categoryMenu.add(fit);
        }

        return categoryMenu;
    }

    /**
     * Get the names of all categories
     *
     * @return String[]
     */
    static public String[] getCategories()
    {
        return new String[]
        {
            "Border",
            "Special",
            "Color",
            "Light",
            "Movement",
            "Deformation",
            "Blur",
            "Quality",
            "Transparency",
            "Texture",
            "Edge"
        };
    }

    /**
     * Gets a array of class names for a given category
     *
     * @param category String
     * @return String[]
     */
    static public String[] getFilters(String category)
    {
        if (category.equals("Border"))
            return new String[]
            {
                "PlainBorderFilter",
                "GradientBorderFilter",
                "ButtonFilter",
                "RoundCropFilter",
                "RoundRectangleFilter",
                "Border",
                "Shape"
            };
        else if (category.equals("Special"))
            return new String[]
            {
                "ShadowFilter",
                "MirrorFilter",
                "ImageOverFilter",
                "TextFilter",
                "EffectOverFilter",
                "DecoFileFilter",
                "RegionFilter",
                "Mirror",
                "GridFilter",
                "CompositeFilter",
                "Scratch",
                "Weave"
            };
        else if (category.equals("Color"))
            return new String[]
            {
                "Grayscale",
                "Invert",
                "TintFilter",
                "ChannelMix",
                "Equalize",
                "RescaleFilter",
                "HSBAdjust",
                "Mask",
                "RGBAdjust",
                "Rescale",
                "Saturation",
                "Solarize",
                "Threshold"
            };
        else if (category.equals("Light"))
            return new String[]
            {
                "BrightnessFilter",
                "Contrast",
                "Exposure",
                "Gain",
                "Gamma",
                "Glow",
                "Gray",
                "JavaLnF",
                "Levels",
                "Shine",
                "Flare",
                "Rays",
                "Sparkle",
            };
        else if (category.equals("Movement"))
            return new String[]
            {
                "ZoomFilter",
                "BicubicScale",
                "CropBorderFilter",
                "Crop",
                "Flip",
                "Rotate",
                "RotateIfNeededFilter",
                "Scale",
                "Offset"
            };
        else if (category.equals("Deformation"))
            return new String[]
            {
                "ShearFilter",
                "BendFilter",
                "Circle",
                "Pinch",
                "Polar",
                "Ripple",
                "Shear",
                "Sphere",
                "Swim",
                "Twirl",
                "Water"
            };
        else if (category.equals("Blur"))
            return new String[]
            {
                "BlurFilter",
                "BoxBlur",
                "Gaussian",
                "LensBlur",
                "Maximum",
                "MotionBlur",
                "Average",
                "Blur",
                "SmartBlur",
                "VariableBlur"
            };
        else if (category.equals("Quality"))
            return new String[]
            {
                "ReduceNoise",
                "Despeckle",
                "Median",
                "Sharpen",
                "Unsharp",
                "Noise",
                "Posterize",
                "Quantize",
                "Diffusion",
                "Dither",
                "AntiAliasingFilter"
            };
        else if (category.equals("Transparency"))
            return new String[]
            {
                "Opacity",
                "Fade",
                "Dissolve",
                "ChromaKey",
                "ErodeAlpha",
                "InvertAlpha",
                "Premultiply",
                "Shatter",
                "Unpremultiply"
            };
        else if (category.equals("Texture"))
            return new String[]
            {
                "Block",
                "Crystallize",
                "Pointillize",
                "Kaleidoscope",
                "Marble",
                "Diffuse",
                "Smear",
                "MarbleTex",
                "Minimum",
                "Oil"
            };
        else if (category.equals("Edge"))
            return new String[]
            {
                "Emboss",
                "Bump",
                "Chrome",
                "Contour",
                "Displace",
                "Edge",
                "Light"
            };
        else
            return new String[0];
    }

    /**
     * Edit the selected filter
     *
     * @return boolean
     */
    @Action
    public final boolean edit()
    {
        int selectedFilterIndex = filterList.getSelectedIndex();
        if (selectedFilterIndex == -1)
            return false;

        ImageFilter selectedFilter = (ImageFilter) filterList.getSelectedValue();

        // Open an editor panel for the selected filter
        app.setEnabled(true);

        FilterParametersPanel panel = new FilterParametersPanel(app, selectedFilter,
            app.getFilterList());
        panel.putClientProperty("RelativeComponent", editButton);

        DialogUtils.showPanelDialog(panel, app);
        app.setEnabled(false);
        if (!panel.isCancelled())
            getFilterModel().refreshItem(selectedFilterIndex);

        return !panel.isCancelled();
    }

    /**
     * Remove the selected filters
     */
    @Action
    public final void remove()
    {
        int[] indexes = filterList.getSelectedIndices();

        for (int i = indexes.length - 1; i >= 0; i--) {
            app.getFilterList().remove(indexes[i]);
        }
        if (indexes.length == 0) {
            return;
        }
        int firstIndex = indexes[0];

        int size = getFilterModel().getSize();
        if (firstIndex < size) {
            filterList.setSelectedIndex(firstIndex);
        } else if (size > 0) {
            filterList.setSelectedIndex(size - 1);
        }
    }

    /**
     * Clone the filter
     */
    @Action
    public final void cloneFilter() {
        int selectedIndex = filterList.getSelectedIndex();
        if (selectedIndex == -1) {
            return;
        }

        ImageFilter selectedFilter = (ImageFilter) filterList.getSelectedValue();
        cloneFilter(selectedFilter, true);
    }

    /**
     * Clone the filter
     */
    public final void cloneFilter(ImageFilter selectedFilter, boolean editor) {
        try {
            ImageFilter newOne = (ImageFilter) selectedFilter.getClass().newInstance();
            if (newOne instanceof JHLabsFilter) {
                ((JHLabsFilter) newOne).setFilterName(((JHLabsFilter) selectedFilter).getFilterName());
            }

            String filterKey = newOne.getClass().getName();
            if (selectedFilter instanceof JHLabsFilter) {
                filterKey += "[" + ((JHLabsFilter) selectedFilter).getFilterName() + "]";
            }
            Map params = app.getFilterParams(filterKey);

            if (params != null) {
                Set keys = params.keySet();

                for (String key : (Set<String>) keys) {
                    String value = (String) params.get(key);
                    newOne.setParam(key, value);
                }
            }

            // Jump at the filter and select it for updating it
            int index = filterList.getSelectedIndex();
            if (index == -1) {
                getFilterModel().addElement(newOne);
                filterList.setSelectedIndex(getFilterModel().getSize() - 1);
            } else {
                getFilterModel().add(index + 1, newOne);
                filterList.setSelectedIndex(index + 1);
            }

            if (editor && !newOne.getParams().isEmpty()) {
                // Open an editor panel for the new filter
                boolean validated = edit();
                if (!validated) {
                    remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the decoration chooser with a list of all filters
     */
    @Action
    public final void addFromList()
    {
        // Open a panel to choose a filter name
        DecoChooserPanel panel = new DecoChooserPanel(app, getFiltersMenu(), selectedMenu);
        DialogUtils.showPanelDialog(panel, app);

        ImageFilter filter = panel.getSelectedFilter();
        if (panel.isCancelled() || filter == null) {
            return;
        }

        selectedMenu = panel.getSelectedMenu();
        cloneFilter(filter, false);
    }
}
