/*
 * Shows the decoration's filter chain in a list backed by the context's shared filter model, with
 * buttons, menus and shortcuts to add, edit, clone, reorder and remove filters. New filters come
 * from a category popup menu or a chooser dialog. insertFilter builds a fresh instance of the
 * chosen class, applies the defaults last saved for that class, places it after the selection and
 * can open the parameter dialog. showFilterDialog wraps FilterParametersPanel, which edits a
 * filter live and then either stores its parameters as defaults or restores them. Two toggle
 * buttons push the selected rows, or their complement, into the model's setSelectedRows.
 */
package com.quabelix.decoration;

import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.JHLabsFilter;
import com.quabelix.io.LogManager;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.TextBackgroundViewport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The panel with the list of filter and the buttons to modify filters
 */
public final class FilterListPanel extends JPanel {

    /**
     * Source of the filter model, resources, saved per-class parameters, the action maps and the
     * editor-open flag; it is assigned first because initComponents reads it.
     */
    private DecorationModel context;
    AdvancedList<ImageFilter> filterList;
    /**
     * Anchor for the add popup menu, which opens just below it.
     */
    private JButton addButton;
    /**
     * Kept so the parameter dialog can be placed relative to it through the
     * Window.RelativeComponent client property.
     */
    private JButton editButton;
    /**
     * At most one of the two stays selected: each handler deselects the other before applying its
     * own mode.
     */
    private JToggleButton applyOnlySelectedButton, applyAllButSelectedButton;
    /**
     * Built on first use by getAddMenu and then reused, including by every DecoChooserPanel, so
     * the filter prototypes are parsed only once.
     */
    private JPopupMenu popupMenu;
    // Index of the submenu selected
    private int lastIndex = 0;
    /**
     * Supplies the named actions saveFilters, AddFilter, AddFilterFromList and AddFilterFromDiapo.
     */
    private ApplicationActions actions;
    /**
     * The listener installed by updateSelection while a toggle mode is on; it is held so it can be
     * removed again, and is null when no mode is active.
     */
    private ListSelectionListener selectionListener;

    /**
     * Constructor for the panel
     *
     * @param context DecorationModel the application
     */
    FilterListPanel(DecorationModel context) {
        this.context = context;
        actions = context.getActionContext();
        initComponents();
        // Listeners are added after initComponents, which creates filterList and sets its model.
        filterList.addListSelectionListener(new ListSelectionWatcher(this));
        filterList.getModel().addListDataListener(new ListSizeListener(this));
        filterList.addMouseListener(new ListClickListener(this));
        // Starts with remove, edit, clone and both moves disabled, since nothing is selected yet.
        setFilterSelected(false);
        // the @Action methods on keys; Del is the list's delete, mapped below
        ActionMap actionMap = context.getAppContext().getActionMap(this);
        // These bindings are WHEN_FOCUSED, so they fire only while the list itself has keyboard
        // focus.
        filterList.registerKeyboardAction(actionMap.get("remove"), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
        filterList.registerKeyboardAction(actionMap.get("moveUp"), KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        filterList.registerKeyboardAction(actionMap.get("moveDown"), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        filterList.registerKeyboardAction(actionMap.get("edit"), KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
        // In poster-font mode the list's delete action stays enabled only while the selection is
        // non-empty and its PosterFont.countFilters count is below the count for the whole list;
        // with two counted filters in the list, selecting both disables delete and selecting one
        // keeps it enabled.
        if (context.getMode() == DecorationModel.AppMode.POSTER_FONT) {
            filterList.getSelectionModel().addListSelectionListener(event -> {
                List selectedFilters = filterList.getSelectedValuesList();
                int nbSelectedNonText = PosterFont.countFilters(selectedFilters);
                int nbNonText = PosterFont.countFilters(filterList.getValues());
                // Need to let the list do it's own selection handling first
                SwingUtilities.invokeLater(() -> filterList.getActionMap().get("delete").setEnabled(nbSelectedNonText < nbNonText && !selectedFilters.isEmpty()));
            });
        }
        // Saving starts enabled only when the shared model already holds filters.
        setSaveEnabled(!context.getImageFilters().isEmpty());
        // Delete goes into the same focused input map that registerKeyboardAction filled above, so
        // this "delete" entry is the one left bound to that key; Ctrl+numpad minus maps to the
        // same action.
        filterList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        filterList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK), "delete");
        // Ctrl+Plus opens the chooser dialog, like the AddFilterFromList menu entry.
        EventUtils.addShortcut(filterList, KeyEvent.VK_PLUS, KeyEvent.CTRL_DOWN_MASK, "addFromList", event -> addFromList());
    }

    /**
     * The action named actionName must already be in the list's action map, or putValue throws
     * NullPointerException. Its name and 16-pixel icon come from the resources Action.<key>.text
     * and .icon and are written onto the shared action itself. The tooltip falls back to the name
     * when .shortDescription is empty, and the button shows only the icon.
     */
    private JButton createButton(String actionName, String key) {
        Action action = filterList.getActionMap().get(actionName);
        String name = context.getRscString("Action." + key + ".text");
        action.putValue(Action.NAME, name);
        action.putValue(Action.SMALL_ICON, context.getRscIcon("Action." + key + ".icon", 16));
        JButton button = new JButton(action);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setHideActionText(true);
        String description = context.getRscString("Action." + key + ".shortDescription");
        button.setToolTipText(description.isEmpty() ? name : description);
        return button;
    }

    /**
     * Uses the same resource scheme as createButton, keyed by actionName, but wraps a new
     * QuickAction around the listener instead of a list action.
     */
    private JToggleButton createToggleButton(String actionName, ActionListener listener) {
        Action action = new QuickAction(actionName, listener);
        String name = context.getRscString("Action." + actionName + ".text");
        action.putValue(Action.NAME, name);
        action.putValue(Action.SMALL_ICON, context.getRscIcon("Action." + actionName + ".icon", 16));
        JToggleButton button = new JToggleButton(action);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setHideActionText(true);
        String description = context.getRscString("Action." + actionName + ".shortDescription");
        button.setToolTipText(description.isEmpty() ? name : description);
        return button;
    }

    /**
     * Turning a mode on applies it at once and installs a listener that reapplies it after each
     * settled selection change, skipping adjusting events. Turning it off clears the model's
     * selected rows with null and drops the listener; inverse matters only when enabling. The
     * field holds a single listener, so every enable must be followed by a disable before the next
     * enable, an order the toggle handlers keep.
     */
    private void updateSelection(boolean enable, final boolean inverse) {
        if (enable) {
            applySelection(inverse);
            selectionListener = event -> {
                if (!event.getValueIsAdjusting()) {
                    applySelection(inverse);
                }
            };
            filterList.getSelectionModel().addListSelectionListener(selectionListener);
        } else {
            getListModel().setSelectedRows(null);
            filterList.getSelectionModel().removeListSelectionListener(selectionListener);
            selectionListener = null;
        }
    }

    /**
     * Pushes either the selected indices or their complement into setSelectedRows. The complement
     * keeps every row that binary search does not find, which relies on getSelectedIndices being
     * ascending. With 5 rows and {1, 3} selected the result is {0, 2, 4}, an array of 5 − 2 = 3.
     * With nothing selected the complement is every row.
     */
    private void applySelection(final boolean inverse) {
        int[] rows = filterList.getSelectedIndices();
        if (inverse) {
            int[] inversedRows = new int[getListModel().getSize() - rows.length];
            int offset = 0;
            for (int i = 0; i < getListModel().getSize(); i++) {
                boolean insideRows = Arrays.binarySearch(rows, i) >= 0;
                if (!insideRows) {
                    inversedRows[offset] = i;
                    offset++;
                }
            }
            getListModel().setSelectedRows(inversedRows);
        } else {
            getListModel().setSelectedRows(rows);
        }
    }

    /**
     * Unchecked cast: the list's model is the RefreshableListModel set in initComponents.
     */
    @SuppressWarnings("unchecked")
    private RefreshableListModel<ImageFilter> getListModel() {
        return (RefreshableListModel) filterList.getModel();
    }

    /**
     * Same cast as getListModel; the reorder and clone code uses this accessor.
     */
    @SuppressWarnings("unchecked")
    private RefreshableListModel<ImageFilter> getFilterModel()
    {
        return (RefreshableListModel) filterList.getModel();
    }

    /**
     * Drives the application-wide saveFilters action.
     */
    private void setSaveEnabled(boolean enabled) {
        actions.getAction("saveFilters").setEnabled(enabled);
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
        // Saving is also enabled or disabled to match the flag.
        this.filterAdded = filterAdded;
        setSaveEnabled(filterAdded);
    }

    /**
     * Is a filter selected?
     * @return boolean
     */
    public final boolean isFilterSelected()
    {
        return filterSelected;
    }

    /**
     * Hold the last values passed to the setters; only the getters read them back.
     */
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

        // This is the framework action map for this class and instance, which holds the @Action
        // methods remove, edit, cloneFilter, moveUp and moveDown.
        ActionMap actionMap = context.getAppContext().getActionMap(FilterListPanel.class, this);
        actionMap.get("remove").setEnabled(filterSelected);
        actionMap.get("edit").setEnabled(filterSelected);
        actionMap.get("cloneFilter").setEnabled(filterSelected);

        // getSelectedIndex gives the lowest selected row, so moving up needs that row to be past
        // the first; with 3 rows and row 2 selected, moveUp is on and moveDown is off.
        if (filterSelected && filterList.getSelectedIndex() > 0)
            actionMap.get("moveUp").setEnabled(true);
        else
            actionMap.get("moveUp").setEnabled(false);

        // Moving down needs the lowest selected row to be before the last one, so with a single
        // row neither move is enabled.
        if (filterSelected && filterList.getSelectedIndex() < (filterList.getModel().getSize() - 1))
            actionMap.get("moveDown").setEnabled(true);
        else
            actionMap.get("moveDown").setEnabled(false);
    }

    /**
     * Move down the selected item
     */
    @org.jdesktop.application.Action
    public final void moveDown()
    {
        // Only the lowest selected row moves; no selection, or the last row, leaves the list
        // unchanged.
        int index = filterList.getSelectedIndex();
        if (index == -1 || index == getFilterModel().getSize() - 1)
            return;

        // The filter is taken out of the list model at index and inserted at index + 1 through
        // context.getFilterList(), then selected there so that repeated Ctrl+Down keeps moving it;
        // from row 1 of 4 it ends at row 2.
        context.getFilterList().add(index + 1, getFilterModel().remove(index));
        filterList.setSelectedIndex(index + 1);
    }

    /**
     * Move the selected item up
     */
    @org.jdesktop.application.Action
    public final void moveUp()
    {
        int index = filterList.getSelectedIndex();
        if (index == -1 || index == 0)
            return;

        // Mirrors moveDown: nothing happens with no selection or at row 0; otherwise the filter is
        // reinserted at index − 1 and selected there.
        context.getFilterList().add(index - 1, getFilterModel().remove(index));
        filterList.setSelectedIndex(index - 1);
    }

    /**
     * Show a popup menu with filters in categories
     */
    @org.jdesktop.application.Action
    public final void add()
    {
        // Shows the cached category menu at the add button's location, moved down by the button's
        // height.
        getFiltersMenu().show(addButton, addButton.getLocation().x,
            addButton.getLocation().y + addButton.getHeight());
    }

    /**
     * Public access to the same cached menu.
     */
    public final JPopupMenu getFiltersMenu()
    {
        return getAddMenu();
    }

    /**
     * Returns true so it can serve as the callback of the AddFilter action.
     */
    public final boolean showAddMenu() {
        JPopupMenu menu = getAddMenu();
        menu.show(addButton, addButton.getLocation().x, addButton.getLocation().y + addButton.getHeight());
        return true;
    }

    /**
     * Create the add menu with all the filters actions grouped in sub-menus
     *
     * @return The menu itself
     */
    private JPopupMenu getAddMenu() {
        // Built only on the first call: the two dialog entries come before the separator, then one
        // submenu per category in the order getCategories gives.
        if (popupMenu == null) {
            popupMenu = new JPopupMenu("Filters");
            popupMenu.add(actions.getAction("AddFilterFromList", this::addFromList));
            popupMenu.add(actions.getAction("AddFilterFromDiapo", this::addFromDiapo));
            popupMenu.addSeparator();
            String[] categories = getCategories();
            for (String category : categories) {
                String[] names = getFiltersInCategory(category);
                JMenu subMenu = createCategoryMenu(category, names);
                popupMenu.add(subMenu);
            }
        }
        return popupMenu;
    }

    /**
     * Create a submenu for each category
     *
     * @param category name of the category
     * @param filterNames array of filter's name
     */
    private JMenu createCategoryMenu(String category, String[] filterNames) {
        JMenu subMenu = new JMenu();
        // The category name is the resource key for the submenu text. Every submenu shares the
        // icon keyed by the panel name, which initComponents sets to FilterListPanel.
        subMenu.setText(context.getRscString(this, category));
        subMenu.setIcon(context.getRscIcon(getName() + ".subMenu.icon", 16));
        for (String name : filterNames) {
            // Create the new JMenuItem
            ImageFilter filter = DecorationXml.parseFilter(name);
            FilterAction action = new FilterAction(filter);
            subMenu.add(action);
        }
        return subMenu;
    }

    /**
     * Get the names of all categories
     *
     * @return String[]
     */
    static public String[] getCategories()
    {
        // Eleven names; their order fixes the submenu order, and each must match a string tested
        // in getFiltersInCategory.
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
    private static String[] getFiltersInCategory(String category)
    {
        // Categories are compared with equals, so a name must match exactly; any other string
        // returns an empty array and so gives an empty submenu.
        if (category.equals("Border"))
            return new String[]
            {
                "PlainBorderFilter",
                "GradientBorderFilter",
                "ButtonFilter",
                "RoundCropFilter",
                "RoundRectangleFilter",
                "Border",
                "FixedSizeFrameFilter",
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
                "RandomDecoFileFilter",
                "RegionFilter",
                "Mirror",
                "CollageFilter",
                "GridFilter",
                "CompositeFilter",
                "DrawShapeFilter",
                "EffectOnEffectFilter",
                "RecenterDecoFilter"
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
                "Threshold",
                "RedEyesFilter"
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
                "ResampleFilter",
                "ZoomFilter",
                "BicubicScale",
                "ResampleConstraintFilter",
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
                "Oil",
                "Scratch",
                "Weave"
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
                "Light",
                "EdgeBorderFilter"
            };
        else
            return new String[0];
    }

    /**
     * Menu entry for one prototype filter: it shows the filter's name and carries its description
     * and the prototype under FILTER_MODEL.
     */
    final class FilterAction extends AbstractAction {

        private ImageFilter filter;

        public FilterAction(ImageFilter filter) {
            putValue(NAME, filter.getName());
            putValue(LONG_DESCRIPTION, filter.getDescription());
            putValue("FILTER_MODEL", filter);
            this.filter = filter;
        }

        @Override
        public final void actionPerformed(ActionEvent event) {
            // editOnInsert is true, so a filter with parameters opens the dialog and is removed
            // again if the dialog is cancelled.
            insertFilter(filter, true);
        }
    }

    /**
     * Display a dialog to edit filter parameters from an instance of the filter
     * or to choose a new filter
     *
     * @param fromChooser Is the dialog called from add button
     * @param filter The filter to edit
     * @return The created filter with all parameters set or null if cancelled
     */
    public final ImageFilter showFilterDialog(boolean fromChooser, ImageFilter filter) {
        ImageFilter newFilter;
        // From the chooser, an accepted dialog with a chosen filter stores the category index in
        // lastIndex and inserts a copy without editing. The value returned is the chooser's
        // filter, not the inserted copy; in every other case it is null.
        if (fromChooser) {
            DecoChooserPanel chooserPanel = new DecoChooserPanel(context, getAddMenu(), lastIndex, false);
            boolean success = WindowUtils.showDialog(context, chooserPanel);
            newFilter = chooserPanel.getSelectedFilter();
            if (success && newFilter != null) {
                this.lastIndex = chooserPanel.getSelectedCategoryIndex();
                insertFilter(newFilter, false);
            } else {
                newFilter = null;
            }
        } else {
            // Otherwise the given filter is edited in place: FilterParametersPanel copies its
            // parameters first and gets the list model so its preview can refresh the filter's
            // row.
            FilterParametersPanel parampanel = new FilterParametersPanel(context, filter, context.getImageFilters());
            parampanel.putClientProperty("Window.RelativeComponent", editButton);
            newFilter = filter;
            // The preview follows the edits while the dialog is open
            context.setEditorOpen(true);
            boolean success = WindowUtils.showDialog(context, parampanel);
            context.setEditorOpen(false);
            // OK stores the parameters under the class key that insertFilter reads back as
            // defaults; Cancel writes the copied parameters back, and the method returns null.
            if (success) {
                parampanel.saveParameters();
            } else {
                parampanel.restoreParameters();
                newFilter = null;
            }
        }
        return newFilter;
    }

    /**
     * Edit the selected filter
     *
     * @return boolean
     */
    @org.jdesktop.application.Action
    public final boolean edit()
    {
        // Edits the lowest selected filter and returns false when nothing is selected or the
        // dialog is cancelled; on OK the row is refreshed so the list shows the new result.
        int selectedFilterIndex = filterList.getSelectedIndex();
        if (selectedFilterIndex == -1)
            return false;

        ImageFilter selectedFilter = filterList.getSelectedValue();

        // Open an editor panel for the selected filter
        context.setEditorOpen(true);
        boolean validated = showFilterDialog(false, selectedFilter) != null;
        context.setEditorOpen(false);
        if (validated)
            getFilterModel().refreshItem(selectedFilterIndex);

        return validated;
    }

    /**
     * Remove the selected filters
     */
    @org.jdesktop.application.Action
    public final void remove()
    {
        // Filters are removed from the highest index down, so each removal leaves the lower
        // indices valid; with {1, 3} selected, row 3 goes first, then row 1.
        int[] indexes = filterList.getSelectedIndices();

        for (int i = indexes.length - 1; i >= 0; i--) {
            context.getFilterList().remove(indexes[i]);
        }
        // An empty selection removes nothing and leaves the selection as it is.
        if (indexes.length == 0) {
            return;
        }
        int firstIndex = indexes[0];

        // The selection moves to the row now sitting where the first removed one was, or to the
        // last row if the removals ran off the end. With 4 rows and {2, 3} removed the size is 2,
        // so row 1 is selected; an emptied list gets no selection.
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
    @org.jdesktop.application.Action
    public final void cloneFilter() {
        // Nothing is cloned without a selection; otherwise the lowest selected filter is cloned
        // and the editor is opened.
        int selectedIndex = filterList.getSelectedIndex();
        if (selectedIndex == -1) {
            return;
        }

        ImageFilter selectedFilter = filterList.getSelectedValue();
        cloneFilter(selectedFilter, true);
    }

    /**
     * Clone the filter
     */
    public final void cloneFilter(ImageFilter selectedFilter, boolean editor) {
        // The copy is built through the class's no-argument constructor, so a class without one
        // ends in the catch, which only prints the stack trace; parameters are then copied one by
        // one through setParam.
        try {
            ImageFilter newOne = selectedFilter.getClass().newInstance();
            // A JHLabs filter also needs its filter name copied; the source can be cast because
            // the copy has the same class.
            if (newOne instanceof JHLabsFilter) {
                ((JHLabsFilter) newOne).setFilterName(((JHLabsFilter) selectedFilter).getFilterName());
            }

            Map<String, String> params = selectedFilter.getParams();

            if (params != null) {
                Set<String> keys = params.keySet();

                for (String key : keys) {
                    String value = params.get(key);
                    newOne.setParam(key, value);
                }
            }

            // Jump at the filter and select it for updating it
            int index = filterList.getSelectedIndex();
            // The copy goes right after the lowest selected row, or at the end when nothing is
            // selected, and becomes the selection that edit and remove below depend on.
            if (index == -1) {
                getFilterModel().addElement(newOne);
                filterList.setSelectedIndex(getFilterModel().getSize() - 1);
            } else {
                getFilterModel().add(index + 1, newOne);
                filterList.setSelectedIndex(index + 1);
            }

            // Filters without parameters skip the editor. A cancelled edit calls remove, which
            // deletes the selected rows, at this point only the copy.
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
     * Insert a filter in the list with all parameter set. The selected filter
     * will be the one inserted
     *
     * @param filter The filter to insert
     * @param editOnInsert Edit parameters before inserting this filter
     */
    public final void insertFilter(ImageFilter filter, boolean editOnInsert) {
        try {
            // A new instance of the prototype's class is made by reflection; a JHLabs filter is
            // initialised with the prototype's filter name.
            ImageFilter newFilter = filter.getClass().newInstance();
            if (newFilter instanceof JHLabsFilter) {
                ((JHLabsFilter) newFilter).initFilter(((JHLabsFilter) filter).getFilterName());
            }
            // The defaults key is the class name, followed by [name] for JHLabs filters, so a
            // JHLabs filter named Blur gets the class name plus [Blur].
            // FilterParametersPanel.saveParameters writes the same key, so the last accepted
            // settings of a type become the defaults for the next insert.
            String className = newFilter.getClass().getName();
            if (filter instanceof JHLabsFilter) {
                className += "[" + ((JHLabsFilter) filter).getFilterName() + "]";
            }
            Map<String, String> map = context.getParameters(className);
            // Without a stored map the new instance keeps its own defaults.
            if (map != null) {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    newFilter.setParam(key, map.get(key));
                }
            }
            // The filter is inserted after the lowest selected row, or appended when nothing is
            // selected; a selected index past the end is clamped to the last row.
            int rowIndex = filterList.getSelectedIndex();
            if (rowIndex >= getListModel().getSize()) {
                rowIndex = getListModel().getSize() - 1; // Normally should never happen
            }
            if (rowIndex == -1) {
                getListModel().addElement(newFilter);
                filterList.setSelectedIndex(getListModel().getSize() - 1);
            } else {
                getListModel().add(rowIndex + 1, newFilter);
                filterList.setSelectedIndex(rowIndex + 1);
            }
            // Only filters with parameters get the dialog; on cancel the new filter is removed and
            // the selection goes back to the row it was inserted after.
            if (editOnInsert && !newFilter.getParams().isEmpty()) {
                ImageFilter editedFilter = showFilterDialog(false, newFilter);
                if (editedFilter == null) {
                    // User cancelled, we remove the inserted filter
                    filterList.getListModel().removeElement(newFilter);
                    filterList.setSelectedIndex(rowIndex);
                }
            }
        } catch (Exception ex) {
            // Any failure, including reflection errors, is logged and not rethrown.
            LogManager.logError(ex);
        }
    }

    /**
     * Show the decoration chooser with a list of all filters.
     * Action called to add the filter selected in the list
     *
     * @return Action sucessfully performed or not
     */
    public final boolean addFromList() {
        // Opens the plain chooser; addFromDiapo passes true to open it on an image catalog
        // instead.
        return addFromDialog(false);
    }

    /**
     * Action called to add the filter from a image catalog
     *
     * @return Action sucessfully performed or not
     */
    public final boolean addFromDiapo() {
        return addFromDialog(true);
    }

    /**
     * Shows the chooser with the shared add menu, opened on the last used category. When the
     * dialog is accepted with a filter chosen, the category is remembered, a copy is inserted
     * without editing and the method returns true; otherwise it returns false.
     */
    private boolean addFromDialog(final boolean diaporama) {
        // Open a panel to choose a filter name
        DecoChooserPanel chooserPanel = new DecoChooserPanel(context, getAddMenu(), lastIndex, diaporama);
        boolean success = WindowUtils.showDialog(context, chooserPanel);
        ImageFilter newFilter = chooserPanel.getSelectedFilter();
        if (success && newFilter != null) {
            this.lastIndex = chooserPanel.getSelectedCategoryIndex();
            insertFilter(newFilter, false);
            return true;
        }
        return false;
    }

    /**
     * Initialize the UI
     */
    private void initComponents() {
        // Initialize interface
        setName("FilterListPanel");
        // The filter list fills the center inside a scroll pane, and the buttons stack on the east
        // side.
        setLayout(new BorderLayout(10, 10));
        setBorder(new EmptyBorder(10, 10, 10, 10));
        // Components creation
        filterList = new AdvancedList<>();
        // The list uses the context's shared model directly, so every insert, removal or move here
        // changes the decoration's filters.
        filterList.setModel(context.getImageFilters());
        filterList.setName("filterList");
        // The list's own editing hook calls showFilterDialog with the same meaning for fromChooser
        // and filter.
        filterList.enableEditing((fromChooser, filter) -> showFilterDialog(fromChooser, filter));
        JScrollPane scrollPane = new JScrollPane();
        TextBackgroundViewport viewport = new TextBackgroundViewport();
        // The viewport's background text comes from two resource keys, with an empty middle line.
        viewport.setBackgroundText(
                context.getRscString(this, "Filters.viewport"),
                "",
                context.getRscString(this, "Filters.viewport2"));
        viewport.setView(filterList);
        scrollPane.setViewport(viewport);
        add(scrollPane, BorderLayout.CENTER);
        // The transfer handler, together with drag being enabled, lets filters be dragged within
        // the list.
        FilterTransferHandler transferHandler = new FilterTransferHandler(this);
        filterList.setTransferHandler(transferHandler);
        filterList.setDragEnabled(true);
        JPanel buttonsPanel = new JPanel(new VerticalLayout(5));
        // The add button has also a menu
        addButton = new JButton(actions.getAction("AddFilter", this::showAddMenu));
        addButton.setHorizontalAlignment(SwingConstants.LEADING);
        buttonsPanel.add(addButton);
        // The grid has 5 rows by 2 columns and receives nine buttons, so the last cell stays
        // empty.
        JPanel toolsPanel = new JPanel(new GridLayout(5, 2));
        // Each button reuses the list's own action of that name, so the button and the list's key
        // binding share one Action and its enabled state.
        toolsPanel.add(createButton("delete", "RemoveFilter"));
        editButton = createButton("edit", "EditFilter");
        toolsPanel.add(editButton);
        toolsPanel.add(createButton("moveUp", "MoveFilterUp"));
        toolsPanel.add(createButton("moveDown", "MoveFilterDown"));
        toolsPanel.add(createButton("copy", "CopyFilter"));
        toolsPanel.add(createButton("paste", "PasteFilter"));
        // cloneFilter is not one of the list's own actions, so the framework action is copied into
        // the list's map before createButton looks it up.
        filterList.getActionMap().put("cloneFilter", context.getAppContext().getActionMap(this).get("cloneFilter"));
        toolsPanel.add(createButton("cloneFilter", "CloneFilter"));
        // If both toggles end up selected, the other mode is switched off first; this mode then
        // follows its own button and pushes the selected rows unchanged.
        applyOnlySelectedButton = createToggleButton("ApplyOnlySelected", event -> {
            if (applyAllButSelectedButton.isSelected() && applyOnlySelectedButton.isSelected()) {
                updateSelection(false, true);
                applyAllButSelectedButton.setSelected(false);
            }
            updateSelection(applyOnlySelectedButton.isSelected(), false);
        });
        toolsPanel.add(applyOnlySelectedButton);
        // Same rule in the other direction, with inverse true so the unselected rows are pushed.
        applyAllButSelectedButton = createToggleButton("ApplyAllButSelected", event -> {
            if (applyAllButSelectedButton.isSelected() && applyOnlySelectedButton.isSelected()) {
                updateSelection(false, false);
                applyOnlySelectedButton.setSelected(false);
            }
            updateSelection(applyAllButSelectedButton.isSelected(), true);
        });
        toolsPanel.add(applyAllButSelectedButton);
        buttonsPanel.add(toolsPanel);
        add(buttonsPanel, BorderLayout.EAST);
    }
}
