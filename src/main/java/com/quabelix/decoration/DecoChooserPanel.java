/*
 * Shows a pickable list that works in one of two modes, chosen by whether a popup menu is passed
 * in. Without a menu, the entries are decoration URL strings grouped by the model's categories,
 * and picking one loads its effects into the local filter list that the preview panel shows. With
 * a menu, each submenu of the menu becomes a category of filter objects; picking one makes that
 * filter the single element of the local list, and editing it stores its parameters in the model
 * under a key built from its class. In thumbnail mode, each cell is drawn by running a preview
 * task over the original image, and decoration thumbnails are reused from a cache keyed by URL.
 */
package com.quabelix.decoration;

import com.quabelix.actions.QuickAction;
import com.quabelix.decoration.component.DisplayNameCellRenderer;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.JHLabsFilter;
import com.quabelix.decoration.tasks.FontPreviewTask;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.GraphicsUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.ThumbnailList;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;

import net.miginfocom.swing.MigLayout;

public final class DecoChooserPanel extends JPanel {
	private DecorationModel context;
	private JPopupMenu menu;
	private JComboBox categoryCombo;
	private JList list;
	private boolean thumbnails;
	
	/**
	 * The category to select at start, counted without the leading All item; only menu mode reads
	 * this field.
	 */
	private int categoryIndex;
	/**
	 * URL string of the last decoration picked in decoration mode; it stays null in menu mode.
	 */
	private String selectedDeco;
	
	/**
	 * Effects the preview panel shows: a decoration's full effect list, or at most one filter in
	 * menu mode.
	 */
	private RefreshableListModel<ImageFilter> filters = new RefreshableListModel<ImageFilter>();
	private PreviewPanel previewPanel;
	private JButton editButton;
	/**
	 * Thumbnail icons stored by renderThumbnail; only the decoration renderer looks them up.
	 */
	private Map<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>();
	
	/**
	 * Creates a standard panel for list of decorations
	 */
	public DecoChooserPanel(DecorationModel context, JPopupMenu menu) {
		this(context, null, 0, false);
	}
	
	/**
	 * Creates a panel for lists of decorations 
	 */
	public DecoChooserPanel(DecorationModel context, JPopupMenu menu, int categoryIndex, boolean thumbnails) {
		this.context = context;
		this.menu = menu;
		this.thumbnails = thumbnails;
		this.categoryIndex = categoryIndex;
		setName("DecoChooserPanel");
		
		previewPanel = new PreviewPanel(context, filters);
		categoryCombo = new JComboBox();

		JLabel categoryLabel = new JLabel(context.getRscString(this, "Category"));
		
		JScrollPane scrollPane = new JScrollPane();
		if (thumbnails) {
			if (menu == null) {
				// A cache hit skips the preview task. A miss loads the decoration's effects into a
				// throwaway list, so the panel's own filter list is not changed by rendering.
				list = new ThumbnailList<String>(context.getThumbnailLength(), (label, urlStr) -> {
					ImageIcon icon = iconCache.get(urlStr);
					if (icon != null) { // Icon already cached
						label.setIcon(icon);
					} else {
						RefreshableListModel<ImageFilter> filters;
						filters = new RefreshableListModel<ImageFilter>();
						DecorationXml.loadEffects(urlStr, filters);
						return renderThumbnail(label, filters, URLUtils.getDisplayName(urlStr), urlStr);
					}
					return label;
				});
			} else {
				// A filter thumbnail is drawn from a one-element list, and the filter's
				// description serves as both tooltip and cache key.
				list = new ThumbnailList<ImageFilter>(context.getThumbnailLength(), (label, filter) -> {
					RefreshableListModel<ImageFilter> filters;
					filters = new RefreshableListModel<ImageFilter>();
					filters.addElement(filter);
					return renderThumbnail(label, filters, filter.getName(), filter.getDescription());
				});
			}
			// Sized to show a grid of five cells across and four rows down.
			scrollPane.setPreferredSize(new Dimension(list.getFixedCellWidth() * 5,
					list.getFixedCellHeight() * 4));
		} else {
			list = new JList();
			// The prototype value fixes the cell size, so Swing does not measure every entry.
			list.setPrototypeCellValue("XXXXXXXXXXXXXXXXXXXXXXXX");
			if (this.menu == null) {
				list.setCellRenderer(new DisplayNameCellRenderer());
			}
		}
		scrollPane.setViewportView(list);
		
		setLayout(new MigLayout("fill"));
		if (!thumbnails) {
			add(previewPanel, "grow");
		}
		
		JPanel sidePanel = new JPanel(new MigLayout("wrap, fill", "", "[][][grow][]"));
		sidePanel.add(categoryLabel);
		sidePanel.add(categoryCombo);
		sidePanel.add(scrollPane, "grow");
		
		if (menu != null) { // show Edit button
			editButton = new JButton();
			sidePanel.add(editButton);
		}
		add(sidePanel, "grow");
		
		// add event if menu
		if (menu != null) {
			QuickAction action = new QuickAction(context, "ChangeParameters", this::editSelectedFilter);
			editButton.setAction(action);
			list.addListSelectionListener((e) -> setEditEnabled(!list.isSelectionEmpty()));
		}
		// The loaders cast this model to DefaultListModel and editSelectedFilter casts it to
		// RefreshableListModel, so it has to work as both.
		list.setModel(new RefreshableListModel());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		putClientProperty("Window.DefaultFocus", categoryCombo);
		
		populate();
	}
	
	private void populate() {
		// All sits at combo index 0, so throughout this class combo index = category index + 1;
		// for example, model category 2 is combo item 3.
		categoryCombo.addItem("All");
		if (menu == null) {
			List<String> categories = context.getCategories().getCategories(false);
			for (String cat : categories) {
				categoryCombo.addItem(cat);
			}
			categoryCombo.addActionListener((e) -> {
				((DefaultListModel<String>) list.getModel()).clear();
				loadCategory(categoryCombo.getSelectedIndex());
			});
			
			list.addListSelectionListener((e) -> {
				// Skips cleared selections and events that are still adjusting. Preview is turned
				// off while the effects load; then the earlier flag is restored and the panel
				// refreshed once.
				if (list.getSelectedIndex() == -1 || e.getValueIsAdjusting()) {
					return;
				}
				selectedDeco = (String) list.getSelectedValue();
				boolean oldPreview = context.isPreviewEnabled();
				context.setPreviewEnabled(false);
				DecorationXml.loadEffects(selectedDeco, filters);
				context.setPreviewEnabled(oldPreview);
				previewPanel.refresh();
			});
			
			if (thumbnails) {
				EventUtils.onDoubleClick(list, (e) -> WindowUtils.acceptWindow(this));
			}
			
			// A stored category of -1 (All) maps to combo index 0; setSelectedIndex fires the
			// combo's action event, and the listener above fills the list.
			categoryCombo.setSelectedIndex(context.getCategories().getSelectedCategory() + 1);
		} else {
			// the first two menu elements are not categories
			MenuElement[] elements = menu.getSubElements();
			// Combo index i, counting from 1, names menu element i + 1, which matches the lookup
			// in loadMenuCategory.
			for (int i = 2; i < elements.length; i++) {
				String text = ((AbstractButton) elements[i].getComponent()).getText();
				categoryCombo.addItem(text);
			}
			categoryCombo.addActionListener((e) -> {
				((DefaultListModel<ImageFilter>) list.getModel()).clear();
				loadMenuCategory(categoryCombo.getSelectedIndex());
			});
			
			list.addListSelectionListener((e) -> {
				if (e.getValueIsAdjusting()) {
					return;
				}
				if (list.getSelectedIndex() == -1) {
					// Emptying filters on a cleared selection makes getSelectedFilter return null
					// and editSelectedFilter do nothing.
					filters.clear();
					return;
				}
				ImageFilter filter = (ImageFilter) list.getSelectedValue();
				// filters never holds more than one element in this mode: the first pick adds the
				// filter, and later picks replace it.
				if (filters.isEmpty()) {
					filters.addElement(filter);
				} else {
					filters.set(0, filter);
				}
			});
			EventUtils.onDoubleClick(list, (e) -> editSelectedFilter());
			
			list.setTransferHandler(new FilterTransferHandler());
			categoryCombo.setSelectedIndex(categoryIndex + 1);
		}
	}
	
	/**
	 * Index 0 (All) loads categories 1..n in turn and then records -1 as selected. Any other index
	 * selects model category index - 1 and appends its decoration URLs. Example: with three
	 * categories, index 0 calls loadCategory(1), (2), (3), which append model categories 0, 1 and
	 * 2.
	 */
	private void loadCategory(int categoryIndex) {
		if (categoryIndex == 0) { // All thumbnails case
			for (int i = 0; i < context.getCategories().getCategories(false).size(); i++) {
				loadCategory(i + 1);
			}
			context.getCategories().setSelectedCategory(-1);
			return;
		}
		context.getCategories().setSelectedCategory(categoryIndex - 1);
		List<URL> decos = context.getCategories().getDecos();
		for (URL deco : decos) {
			((DefaultListModel<String>) list.getModel()).addElement(deco.toString());
		}
	}
	
	/**
	 * Uses the combo's numbering. Index 0 loads every category from menu element 2 onward;
	 * otherwise, index 1 reads element 2, the first category. In each category, the items under
	 * its first sub-element carry the filter under FILTER_MODEL, and any saved parameters for its
	 * key are applied before the filter is added.
	 */
	private void loadMenuCategory(int index) {
		if (index == 0) { // All filters case
			for (int i = 0; i < menu.getSubElements().length - 2; i++) {
				loadMenuCategory(i + 1);
			}
			return;
		}
		MenuElement category = menu.getSubElements()[index + 1];
		for (MenuElement element : category.getSubElements()[0].getSubElements()) {
			Action action = ((AbstractButton) element.getComponent()).getAction();
			ImageFilter filter = (ImageFilter) action.getValue("FILTER_MODEL");
			// The key is the class name, with [filter name] appended for JHLabs filters, so JHLabs
			// filters that share one class keep separate parameters; editSelectedFilter builds the
			// same key.
			String key = filter.getClass().getName();
			if (filter instanceof JHLabsFilter) {
				key += "[" + ((JHLabsFilter) filter).getFilterName() + "]";
			}
			Map<String, String> params = context.getParameters(key);
			if (params != null) {
				for (String p : params.keySet()) {
					filter.setParam(p, params.get(p));
				}
			}
			((DefaultListModel<ImageFilter>) list.getModel()).addElement(filter);
		}
		// Edit starts disabled after each load until a row is picked.
		setEditEnabled(false);
	}
	
	private void setEditEnabled(boolean enabled) {
		editButton.setEnabled(enabled);
	}
	
	/**
	 *  Show filter parameters panel to change the parameters of the selected filter
	 */
	public boolean editSelectedFilter() {
		// Edits filters.get(0), the current pick. If the dialog is saved, the parameters are
		// stored in the model under the same key used when loading and the preview is refreshed;
		// otherwise, the panel restores the parameters. In both cases the selected row is redrawn.
		if (filters.isEmpty()) {
			return false;
		}
		ImageFilter filter = filters.get(0);
		FilterParametersPanel paramsPanel = new FilterParametersPanel(context, filter, filters); 
		paramsPanel.putClientProperty("Window.RelativeComponent", editButton);
		boolean saved = WindowUtils.showDialog(context, paramsPanel);
		if (saved) {
			paramsPanel.saveParameters();
			String key = filter.getClass().getName();
			if (filter instanceof JHLabsFilter) {
				key += "[" + ((JHLabsFilter) filter).getFilterName() + "]";
			}
			context.putParameters(key, filter.getParams());
			previewPanel.refresh();
		} else {
			paramsPanel.restoreParameters();
		}
		((RefreshableListModel) list.getModel()).fireRowChanged(list.getSelectedIndex());
		return saved;
	}
	
	public String getSelectedDeco() {
		return selectedDeco;
	}
	
	public ImageFilter getSelectedFilter() {
		return filters.isEmpty() ? null : filters.get(0);
	}
	
	/**
	 * Returns -1 when All is chosen.
	 */
	public int getSelectedCategoryIndex() {
		return categoryCombo.getSelectedIndex() - 1; // the first item is "All"
	}
	
	/**
	 * Renders synchronously: it starts a preview task and waits on get(), so the cell renderer
	 * that calls it blocks until the image is ready. For an original with a text protocol, when
	 * PosterFont.countFilters finds none in the given list, a name filter is inserted at its
	 * front. The scaled icon is cached under key, which is also the tooltip; on failure, the label
	 * keeps its text and has no icon.
	 */
	private JLabel renderThumbnail(JLabel label, RefreshableListModel<ImageFilter> filters, String text, String key) {
		// add designer text filter if it is a text xml page
		if (context.getOriginalUrl().getProtocol().startsWith("text") &&
				PosterFont.countFilters(filters) == 0) {
			filters.add(0, PosterFont.findNameFilter(context));
		}
		FontPreviewTask task = new FontPreviewTask(context, filters, context.getOriginalImage().getImage(), context.getOriginalUrl(), false);
		label.setText(text);
		label.setToolTipText(key);
		task.execute();
		try {
			BufferedImage image = task.get();
			image = GraphicsUtils.getSmartScaledInstance(image, context.getThumbnailLength());
			ImageIcon icon = new ImageIcon(image);
			iconCache.put(key, icon);
			label.setIcon(icon);
		} catch (Exception e) {
			LogManager.logError(e);
		}
		return label;
	}
}
