/*
 * Wraps a DecoFileOp: setParam normalises the chosen deco reference into a URL string, and
 * setFileLocation passes the URL of the current image on. isTransparent reports transparency from
 * the filters the op holds.
 */
package com.quabelix.decoration.filter;

import com.quabelix.io.URLUtils;
import com.quabelix.ui.components.RefreshableListModel;

import java.io.File;
import java.net.URL;

import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Apply a deco file filter on the image
 *
 * Apply the filters defined in another deco file
 */
public class DecoFileFilter extends AbstractImageFilter implements FileLocationAware {

	public DecoFileFilter() {
		super(new DecoFileOp());
	}

	@Override
	public JPanel getUserInterface() {
		JPanel decoURLPanel = ParameterPanelFactory.createDecoPanel("DecoURL", this);

		JPanel root = new JPanel();
		root.setLayout(new VerticalLayout(5));
		root.add(decoURLPanel);
		
		return root;
	}

	@Override
    public void setParam(String name, String value) {
		super.setParam(name, value);
        DecoFileOp decoOp = (DecoFileOp) getFilter();
        if (name.equals("DecoURL")) {
            if (URLUtils.isFullUrl(value) || value.startsWith("effects://") || value.startsWith("local://") || !new File(value).exists()) {
                decoOp.setDecoUrl(value);
            } else {
            	//If file is not a URL, assume it is a file
                decoOp.setDecoUrl(new File(value).toURI().toString());
            }
        }
	}

	@Override
	public void setFileLocation(URL imgURL) {
	    DecoFileOp decoOp = (DecoFileOp) getFilter();
	    decoOp.setImageUrl(imgURL == null ? null : imgURL.toString());
	}

	/**
	 * Requires a non-null url, unlike setFileLocation, which maps null to a null image URL.
	 */
	public final void setFileUrl(URL url) {
		DecoFileOp filter = (DecoFileOp) getFilter();
		filter.setImageUrl(url.toString());
	}
	
	@Override
    @SuppressWarnings("unchecked") // Needed to avoid tricky cast to RefreshableListModel<ImageFilter>
	public boolean isTransparent() {
	    // Counts as transparent as soon as any filter held by the op is; a null or empty filter
	    // list counts as opaque.
	    DecoFileOp decoOp = (DecoFileOp) getFilter();
	    RefreshableListModel<ImageFilter> filters = decoOp.getFilters();
	    if (filters == null) {
	        return false;
	    }
	    for (ImageFilter filter : filters) {
	        if (filter.isTransparent()) {
	            return true;
	        }
	    }
        return false;
	}
}
