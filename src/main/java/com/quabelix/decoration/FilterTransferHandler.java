package com.quabelix.decoration;

import com.quabelix.decoration.component.ComponentPaths;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.TextOp;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.GradientLabel;
import com.quabelix.ui.components.RefreshableListModel;

import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Transfer handler for the drag'n drop Image Filter UI
 * Export the filter string when copying items
 * If specific DecorationModel is provided, the filters are added to it
 */
public final class FilterTransferHandler extends TransferHandler {
  
  /**
   * Null when built by the no-argument or panel constructor; font settings from a dropped file
   * then go to Model.FIRST_MODEL instead.
   */
  private DecorationModel context;
  /**
   * The filters of the most recent export, which exportDone removes from the source list after a
   * move.
   */
  private List<ImageFilter> exported;
  /**
   * Set only when an import inserted at least one filter into a JList, and compared by identity in
   * exportDone.
   */
  private JComponent movedInto;
  
  public FilterTransferHandler() {
    super();
  }
  
  public FilterTransferHandler(DecorationModel context) {
    super();
    this.context = context;
  }

  FilterTransferHandler(FilterListPanel panel) {
    this();
  }

  /**
   * Allow copying and moving
   *
   * @param c JComponent
   * @return int
   */
  @Override
  public final int getSourceActions(JComponent c) {
    return COPY | MOVE;
  }

  @Override
  @SuppressWarnings ("unchecked")
  protected final Transferable createTransferable(JComponent c) {
    // A JList exports only its selection; any other component exports every filter of the context.
    List<ImageFilter> list = (c instanceof JList) ? ((JList<ImageFilter>)c).getSelectedValuesList() : context.getImageFilters().toList();
    exported = list;
    movedInto = null;
    StringBuilder effects = new StringBuilder("effects://");
    for (int i = 0; i < list.size(); i++) {
      ImageFilter filter = list.get(i);
      effects.append(filter == null ? "" : filter.toEffect());
      if (i != list.size()-1) {
        effects.append("|");
      }
    }
    return new StringSelection(effects.toString());
  }

  /**
   * A move takes the dragged filters out of their list, once inserted again in that same list
   */
  @Override
  protected final void exportDone(JComponent source, Transferable data, int action) {
    if (action == MOVE && source == movedInto) {
      exported.forEach(((DefaultListModel<?>)((JList<?>)source).getModel())::removeElement);
    }
  }

  @Override
  public final boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
    // Accepts only a JList or GradientLabel target offering text or a file list.
    List<DataFlavor> list = Arrays.asList(transferFlavors);
    return (comp instanceof JList || comp instanceof GradientLabel) && 
      (list.contains(DataFlavor.stringFlavor) || list.contains(DataFlavor.javaFileListFlavor));
  }

  @Override
  public final boolean importData(JComponent comp, Transferable transferable) {
    try {
      // Handle file drop
      List<DataFlavor> list = Arrays.asList(transferable.getTransferDataFlavors());
      // Only the first dropped file is used, and a file drop returns false even after its filters
      // or font are applied.
      if (list.contains(DataFlavor.javaFileListFlavor)) {
        @SuppressWarnings ("unchecked")
        List<File> files = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
        if (files != null && !files.isEmpty()) {
          File file = files.get(0);
          String deco = null;
          // A .deco file's URL string is handed to DecorationXml.loadEffects as the effect source.
          if (file.getName().toLowerCase().endsWith(".deco")) {
            clearTarget(comp);
            insertFilters(comp, deco = file.toURI().toURL().toString());
          }
          else {
            // For other files, the current filters are replaced only when the file carries a
            // Software_Filters value.
            String filtersXml = ComponentPaths.getValue(file, "Software_Filters");
            if (filtersXml != null) {
              clearTarget(comp);
              insertFilters(comp, deco = "effects://" + filtersXml);
            }
            // Add font if any
            String fontXml = ComponentPaths.getValue(file, "Software_Font");
            if (fontXml != null) {
              Model model = context == null ? Model.FIRST_MODEL : context;
              // For example "Arial-BOLD-12" yields family Arial, bold true, italic false and size
              // 12.
              Font font = Font.decode(fontXml);
              model.setParam("OverwriteFont", "true");
              model.setParam("OverwriteFontName", font.getFamily());
              model.setParam("OverwriteFontItalic", String.valueOf((font.getStyle() & Font.ITALIC) != 0));
              model.setParam("OverwriteFontBold", String.valueOf((font.getStyle() & Font.BOLD) != 0));
              model.setParam("OverwriteFontSize", String.valueOf(font.getSize()));
              TextOp.setOverwriteFont(font);
              model.getChangeListener().firePropertyChange("OverwriteFontChanged", false, true);
            }
          }
          if (context != null && deco != null) { // The poster: redrawn, and what was dropped kept as the deco for the next start
            context.setParam("PosterFontLight.Deco", deco);
          }
        }
        return false;
      }
      
      if (!list.contains(DataFlavor.stringFlavor)) {
        return false;
      }
      String data = (String)transferable.getTransferData(DataFlavor.stringFlavor);
      // do nothing if received empty data
      if (data == null || data.equals("")) {
        return false;
      }
      // Ignore non-effect data
      if (!data.contains(":/")) {
        return false;
      }
      if (insertFilters(comp, data) > 0 && comp instanceof JList) {
        movedInto = comp;
      }
      return true;
    } catch (Exception error) {
      LogManager.logError(error);
    }
    return false;
  }

  private void clearTarget(JComponent component) {
    if (component instanceof AdvancedList) {
      ((AdvancedList<?>)component).getListModel().clear();
    }
    else {
      context.getImageFilters().clear();
    }
  }
  
  /**
   * Parses data into a temporary model and returns how many filters were inserted.
   */
  @SuppressWarnings ("unchecked")
  private int insertFilters(JComponent component, String data) {
    RefreshableListModel<ImageFilter> model = new RefreshableListModel<>();
    DecorationXml.loadEffects(data, model);
    // With no selection, getSelectedIndex gives -1, so list inserts start at 0. With index 2
    // selected, three filters land at 3, 4 and 5. Non-list targets insert from the front of the
    // context.
    int position = component instanceof JList ? ((JList<?>)component).getSelectedIndex() : 0;
    for (int i = 0; i < model.getSize(); i++) {
      ImageFilter filter = model.getElementAt(i);
      if (component instanceof JList) {
        ((DefaultListModel<ImageFilter>)(((JList<?>)component).getModel())).add(i + position + 1, filter);
      }
      else {
        context.getImageFilters().add(i + position, filter);
      }
    }
    return model.getSize();
  }
}
