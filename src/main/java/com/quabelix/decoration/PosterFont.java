/*
 * Builds the poster-font decoration application on top of Decoration, adding a font tool bar and
 * static helpers that other UI code uses to drive a text preview. setupPreview fills a text area
 * with the display names of the model's images. Every caret move or Multiline change then turns
 * the chosen text into a text URL and sets it as the model's original URL. The filter helpers
 * count the filters that render content, and when the original URL is a text URL and none are
 * found, they put a name-text filter first. The font controller exists only after getToolBar has
 * run.
 */
package com.quabelix.decoration;

import com.quabelix.decoration.filter.CompositeFilter;
import com.quabelix.decoration.filter.DecoFileFilter;
import com.quabelix.decoration.filter.EffectOverFilter;
import com.quabelix.decoration.filter.ImageFilter;
import com.quabelix.decoration.filter.RandomDecoFileFilter;
import com.quabelix.decoration.filter.RegionFilter;
import com.quabelix.decoration.filter.TextFilter;
import com.quabelix.decoration.finder.ButtonGenerator;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.util.StringUtils;

import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * Poster Font Creator.
 */
public class PosterFont extends Decoration {

    private OverwriteFontController fontController;

    /**
     * Marks the application as pro and caps free processing at 30 as soon as it is constructed.
     */
    public PosterFont() {
        isPro = true;
        LicenseManager.setFreeProcessedLimit(30);
    }

    @Override
    protected Model createModel() {
        return new DecorationModel(this, DecorationModel.AppMode.POSTER_FONT);
    }

    @Override
    public JToolBar getToolBar() {
        if (toolBar != null) {
            return toolBar;
        }
        // The tool bar is built once and cached in toolBar, and fontController is created only
        // here, so getFontController returns null until the first call.
        toolBar = super.getToolBar();
        fontController = new OverwriteFontController(getDecorationModel());
        toolBar.add(fontController.createToolBar());
        toolBar.add(Box.createHorizontalGlue());
        return toolBar;
    }

    public final OverwriteFontController getFontController() {
        return fontController;
    }

    /**
     * The three tests are separate: one is added for a TextFilter whose Message contains %NAME%,
     * one for a deco-file, random deco-file, composite or region filter, and one for an
     * effect-over filter. Example: a %NAME% text filter plus an effect-over filter gives 2, while
     * only plain text filters give 0.
     */
    public static int countFilters(Iterable<ImageFilter> filters) {
        int imageFilterCount = 0;
        for (ImageFilter filter : filters) {
            if (filter instanceof TextFilter && filter.getParams().getOrDefault("Message", "").contains("%NAME%")) {
                imageFilterCount++;
            }
            if (filter instanceof RandomDecoFileFilter || filter instanceof DecoFileFilter
                    || filter instanceof CompositeFilter || filter instanceof RegionFilter) {
                imageFilterCount++;
            }
            if (filter instanceof EffectOverFilter) {
                imageFilterCount++;
            }
        }
        return imageFilterCount;
    }

    /**
     * Returns the first %NAME% text filter already in the model. Otherwise it returns a new
     * TextFilter with the font spec Arial-Bold-BOLD-96 and zero margin, and that new filter is not
     * added to the model.
     */
    public static ImageFilter findNameFilter(DecorationModel model) {
        for (ImageFilter filter : model.getImageFilters()) {
            if (filter instanceof TextFilter && filter.getParams().getOrDefault("Message", "").contains("%NAME%")) {
                return filter;
            }
        }
        ImageFilter nameFilter = new TextFilter();
        nameFilter.setParam("Message", "%NAME%");
        nameFilter.setParam("Font", "Arial-Bold-BOLD-96");
        nameFilter.setParam("Margin", "0");
        return nameFilter;
    }

    public static void setupPreview(JTextArea previewArea, DecorationModel model) {
        boolean multiline = model.getBoolParam("Multiline");
        // previewText splits on this same marker in multiline mode, so the two strings must stay
        // identical.
        String separator = multiline ? "\n<-- break -->\n" : "\n";
        previewArea.setText(model.getImages().stream().map(URLUtils::getDisplayName).collect(Collectors.joining(separator)));
        // A caret move, a selection change or a Multiline change recomputes the preview, and the
        // final call sets the preview once for the initial text.
        previewArea.addCaretListener(event -> updatePreview(previewArea, model));
        model.getChangeListener().addPropertyChangeListener("Multiline", event -> updatePreview(previewArea, model));
        updatePreview(previewArea, model);
    }

    private static void updatePreview(JTextArea previewArea, DecorationModel model) {
        model.setOriginalUrl(ButtonGenerator.getTextUrl(previewText(previewArea, model)));
    }

    /**
     * A blank area yields the default resource text. A non-blank selection wins: all of it in
     * multiline mode, otherwise its line at offset 0. With no selection, multiline mode takes the
     * block between markers around the caret, while single-line mode takes the caret's line and
     * falls back to the line at offset 0 when that line is blank.
     */
    private static String previewText(JTextArea previewArea, DecorationModel model) {
        String previews = previewArea.getText();
        if (previews.isBlank()) {
            return model.getRscString("PosterFont.DefaultPreview.text");
        }
        boolean multiline = model.getBoolParam("Multiline");
        String selectedPreview = previewArea.getSelectedText();
        if (StringUtils.isNotBlank(selectedPreview)) {
            return multiline ? selectedPreview : StringUtils.getLine(selectedPreview, 0);
        }
        int caretPosition = previewArea.getCaretPosition();
        if (multiline) {
            return StringUtils.stringBetween(previews, caretPosition, "\n<-- break -->\n");
        }
        String textPreview = StringUtils.getLine(previews, 0);
        String caretPreview = StringUtils.getLine(previews, caretPosition);
        return StringUtils.isNotBlank(caretPreview) ? caretPreview : textPreview;
    }

    /**
     * Acts only when the original URL's protocol starts with "text" and countFilters returns 0. In
     * that case it returns a new list of findNameFilter's result followed by the existing filters,
     * e.g. [plain TextFilter] becomes [name filter, plain TextFilter]. Otherwise the input list is
     * returned untouched.
     */
    public static RefreshableListModel<ImageFilter> prependNameFilter(DecorationModel model,
            RefreshableListModel<ImageFilter> filters) {
        if (model.getOriginalUrl().getProtocol().startsWith("text")
                && PosterFont.countFilters(filters) == 0) {
            RefreshableListModel<ImageFilter> updatedFilters = new RefreshableListModel<>();
            updatedFilters.addElement(PosterFont.findNameFilter(model));
            filters.forEach(updatedFilters::addElement);
            return updatedFilters;
        } else {
            return filters;
        }
    }

    public static void main(String[] args) {
        startUpApplication(args);
    }

}
